/*
 * Checks that creating BookService turns stored read pages into counts for task 2, once the
 * start-up data exists. With 125 pages stored, the task's times reach twelve, one per whole ten,
 * and the 5 pages left over stay stored.
 */
package com.pelvitix.cpp.reading.service;

import static org.junit.Assert.assertEquals;

import com.pelvitix.cpp.reading.AppTestBase;
import com.pelvitix.cpp.reading.helper.TaskHelper;
import com.pelvitix.cpp.reading.until.DeviceInfoUtils;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BookServiceTest extends AppTestBase {

    @Test
    public void everyTenPagesPastAHundredCountTowardTheReadingTask() throws Exception {
        waitForStartUp();
        DeviceInfoUtils.updatePages(ReadingApplication.sContext, 125);
        Robolectric.buildService(BookService.class).create();
        waitFor("the reading task's count", () -> TaskHelper.findTaskModelByNid(2).getTimes() == 12);
        assertEquals(5, DeviceInfoUtils.getPages(ReadingApplication.sContext));
    }
}
