/*
 * Robolectric tests of application start-up. A fresh start stores a device uid, a coin balance,
 * today's books, the tasks and the categories, and copies the seed book from the assets to its
 * file. A second start keeps the uid and finishes a book left half downloaded. The second test
 * restarts by calling the application's onCreate again and creating the network service, with the
 * stored data left in place.
 */
package com.pelvitix.cpp.reading.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvitix.cpp.reading.AppTestBase;
import com.pelvitix.cpp.reading.db.BookMarkDb;
import com.pelvitix.cpp.reading.db.CategoryDb;
import com.pelvitix.cpp.reading.helper.NovelListHelper;
import com.pelvitix.cpp.reading.helper.TaskHelper;
import com.pelvitix.cpp.reading.model.CategoryModel;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.model.TaskModel;
import com.pelvitix.cpp.reading.service.NetThreadPoolServer;
import com.pelvitix.cpp.reading.until.DeviceInfoUtils;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartUpTest extends AppTestBase {

    @Test
    public void aFreshStartStoresTheServiceData() throws Exception {
        ArrayList<RecommendBookInfo> today = waitForStartUp();
        // The uid is "u" followed by one or more digits.
        assertTrue(DeviceInfoUtils.getUUID(ReadingApplication.sContext).matches("u\\d+"));
        assertEquals(100, DeviceInfoUtils.getCoin(ReadingApplication.sContext));
        assertEquals(6, today.size());
        ArrayList<TaskModel> tasks = new ArrayList<TaskModel>();
        TaskHelper.findAllCategory(tasks);
        assertEquals(4, tasks.size());
        ArrayList<CategoryModel> categories = new ArrayList<CategoryModel>();
        new CategoryDb().findAllCategory(categories);
        assertEquals(4, categories.size());
        assertEquals("都市", categories.get(1).getName());
        // The stored seed book must equal the bundled asset books/0.txt byte for byte.
        assertArrayEquals(RuntimeEnvironment.getApplication().getAssets().open("books/0.txt").readAllBytes(),
                Files.readAllBytes(bookFile(0).toPath()));
    }

    @Test
    public void aSecondStartKeepsTheUidAndResumesAHalfDownload() throws Exception {
        waitForStartUp();
        String uid = DeviceInfoUtils.getUUID(ReadingApplication.sContext);
        RecommendBookInfo book = storedBook("江边的灯");
        // The download address ends in "/<id>.txt" for the book's id.
        assertTrue(NovelListHelper.getDownloadUrl(book.getId()).endsWith("/" + book.getId() + ".txt"));
        // The downloading state together with a half-written file stands for a download that
        // stopped partway.
        NovelListHelper.setBookDownLoad(book.getId(), RecommendBookInfo.downloadType.downloading);
        byte[] whole = serverBook(book.getId());
        FileOutputStream half = new FileOutputStream(bookFile(book.getId()));
        // The file keeps the first length / 2 bytes, using integer division: 1001 bytes leave 500.
        half.write(Arrays.copyOf(whole, whole.length / 2));
        half.close();

        // Re-running onCreate and creating the service repeats the start-up path in the same
        // process.
        RuntimeEnvironment.getApplication().onCreate();
        Robolectric.buildService(NetThreadPoolServer.class).create();
        // The wait ends once a shelf mark exists for the book.
        waitFor("the book on the shelf", () -> new BookMarkDb().findBookMarkByNid(book.getId()));
        // The file must equal the server's bytes exactly: nothing missing and nothing written
        // twice.
        assertArrayEquals(whole, Files.readAllBytes(bookFile(book.getId()).toPath()));
        assertEquals(uid, DeviceInfoUtils.getUUID(ReadingApplication.sContext));
    }
}
