/*
 * Checks TaskHelper.isFinish case by case for task ids 1 to 5, using the database helper's own
 * date string for today so the format matches what isFinish compares. Task 1 counts as done with
 * one time today but not with zero times or an old date. Task 2 is done with three times today or
 * with none at all. Task 3 is done with zero times but not two, and tasks 4 and 5 are done in none
 * of the cases tried.
 */
package com.pelvitix.cpp.reading.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvitix.cpp.reading.AppTestBase;
import com.pelvitix.cpp.reading.model.TaskModel;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import org.junit.Test;

public class TaskHelperTest extends AppTestBase {

    private static TaskModel task(int id, int daily, String utime, int times) {
        TaskModel task = new TaskModel();
        task.setId(id);
        task.setDaily(daily);
        task.setUtime(utime);
        task.setTimes(times);
        return task;
    }

    @Test
    public void isFinishFollowsEachTasksRule() {
        String today = ReadingApplication.dbHelper.getDate();
        assertTrue(TaskHelper.isFinish(task(1, 1, today, 1)));
        assertFalse(TaskHelper.isFinish(task(1, 1, today, 0)));
        assertFalse(TaskHelper.isFinish(task(1, 1, "1970-01-01", 1)));

        assertFalse(TaskHelper.isFinish(task(2, 1, "1970-01-01", 3)));
        assertTrue(TaskHelper.isFinish(task(2, 1, today, 3)));
        assertTrue(TaskHelper.isFinish(task(2, 1, "1970-01-01", 0)));

        assertFalse(TaskHelper.isFinish(task(4, 0, today, 0)));
        assertTrue(TaskHelper.isFinish(task(3, 0, today, 0)));
        assertFalse(TaskHelper.isFinish(task(3, 0, today, 2)));
        assertFalse(TaskHelper.isFinish(task(5, 1, today, 1)));
    }
}
