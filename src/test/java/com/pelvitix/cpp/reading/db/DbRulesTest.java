/*
 * Checks the rules the database classes keep, each on a fresh install from AppTestBase. Download
 * tasks keep their state across a save and read, finished ones drop out of getAllTasks, and
 * updateDownloadTask keeps one row per nid. Stored recommendations only ever gain the recommended
 * flag and keep their first name. Book names fill only the tasks that have none, and a search
 * condition is joined after earlier conditions. The last test swaps DBOpenHelper.execQ for a
 * recording subclass to check that every cursor opened while saving gets closed.
 */
package com.pelvitix.cpp.reading.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.pelvitix.cpp.reading.AppTestBase;
import com.pelvitix.cpp.reading.model.CategoryModel;
import com.pelvitix.cpp.reading.model.DownloadTaskModel;
import com.pelvitix.cpp.reading.model.DownloadTaskModel.downloadState;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.model.TaskModel;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DbRulesTest extends AppTestBase {

    @Test
    public void downloadTaskStatesRoundTripAndFinishedOnesAreLeftOut() {
        DownloadTaskDb db = new DownloadTaskDb();
        db.saveDownloadTasks(new DownloadTaskModel(1, 0, downloadState.finish, ""));
        db.saveDownloadTasks(new DownloadTaskModel(2, 0, downloadState.unFinish, ""));
        db.saveDownloadTasks(new DownloadTaskModel(3, 0, downloadState.reDownload, ""));
        assertEquals(downloadState.finish, db.findDownloadTaskByNid(1).getState());
        assertEquals(downloadState.unFinish, db.findDownloadTaskByNid(2).getState());
        assertEquals(downloadState.reDownload, db.findDownloadTaskByNid(3).getState());
        ArrayList<DownloadTaskModel> open = new ArrayList<DownloadTaskModel>();
        db.getAllTasks(open);
        // Three tasks were saved and one is finished, so two come back.
        assertEquals(2, open.size());

        // nid 4 has no row, so updating its state must not create one.
        db.updateStateByNid(4, downloadState.finish);
        assertFalse(db.findExisitDownloadTaskByNid(4));
    }

    @Test
    public void updateDownloadTaskInsertsOrUpdates() {
        DownloadTaskDb db = new DownloadTaskDb();
        db.updateDownloadTask(new DownloadTaskModel(5, 10, downloadState.unFinish, ""));
        assertTrue(db.findExisitDownloadTaskByNid(5));
        // The second call finds nid 5 and updates it in place: progress 10 becomes 60, and
        // unFinish becomes finish.
        db.updateDownloadTask(new DownloadTaskModel(5, 60, downloadState.finish, ""));
        DownloadTaskModel task = db.findDownloadTaskByNid(5);
        assertEquals(60, task.getProgress());
        assertEquals(downloadState.finish, task.getState());
        ArrayList<DownloadTaskModel> all = new ArrayList<DownloadTaskModel>();
        // testGetAllTasks also lists finished tasks, so a count of 1 shows the update added no
        // second row.
        db.testGetAllTasks(all);
        assertEquals(1, all.size());
    }

    private static RecommendBookInfo book(int nid, String name) {
        RecommendBookInfo book = new RecommendBookInfo();
        book.setId(nid);
        book.setBookname(name);
        return book;
    }

    /**
     * The recommend field is read from the same RecommendDb right after its lookup, so it
     * describes the nid just looked up.
     */
    private static boolean recommended(int nid) {
        RecommendDb db = new RecommendDb();
        return db.findRecommendExistsByNid(nid) && db.recommend;
    }

    @Test
    public void aStoredBookIsOnlyEverFlaggedRecommended() {
        RecommendDb db = new RecommendDb();
        // Saved with the flag off in category 1, so book 7 exists but is not recommended.
        db.saveRecommend(new ArrayList<RecommendBookInfo>(Arrays.asList(book(7, "一"), book(8, "二"))), false, 1);
        assertFalse(recommended(7));

        // This save flags 7 and 9 but not 8, which is absent from it. Book 7 keeps its stored name
        // 一 rather than 改名.
        db.saveRecommend(new ArrayList<RecommendBookInfo>(Arrays.asList(book(7, "改名"), book(9, "三"))), true, 0);
        assertTrue(recommended(7));
        assertTrue(recommended(9));
        assertFalse(recommended(8));
        assertEquals("一", db.findRecommendBookByNid(7).getBookname());

        // Saving 7 again with the flag off leaves it flagged: a save sets the flag but never
        // clears it.
        db.saveRecommend(new ArrayList<RecommendBookInfo>(Arrays.asList(book(7, "一"))), false, 1);
        assertTrue(recommended(7));
    }

    private static DownloadTaskModel task(int nid, String name) {
        DownloadTaskModel task = new DownloadTaskModel(nid, 0, downloadState.unFinish, "");
        task.setBookName(name);
        return task;
    }

    @Test
    public void bookNamesFillOnlyTheUnnamedTasks() {
        new RecommendDb().saveRecommend(new ArrayList<RecommendBookInfo>(
                Arrays.asList(book(7, "一"), book(8, "二"), book(9, "三"))), false, 1);
        ArrayList<DownloadTaskModel> tasks = new ArrayList<DownloadTaskModel>(
                Arrays.asList(task(7, "旧名"), task(8, ""), task(9, "")));
        // Task 7 keeps 旧名 because it already has a name; tasks 8 and 9 get their names from the
        // stored books.
        new RecommendDb().findRecommendBookNameByNids(tasks);
        assertEquals("旧名", tasks.get(0).getBookName());
        assertEquals("二", tasks.get(1).getBookName());
        assertEquals("三", tasks.get(2).getBookName());

        tasks = new ArrayList<DownloadTaskModel>(Arrays.asList(task(7, ""), task(8, ""), task(9, "旧名")));
        // RecommendsDb follows the same rule: the empty name for 7 becomes 一, and 9 keeps 旧名.
        new RecommendsDb().findRecommendBookNameByNids(tasks);
        assertEquals("一", tasks.get(0).getBookName());
        assertEquals("旧名", tasks.get(2).getBookName());

        // An empty task list must pass through both classes without error.
        new RecommendDb().findRecommendBookNameByNids(new ArrayList<DownloadTaskModel>());
        new RecommendsDb().findRecommendBookNameByNids(new ArrayList<DownloadTaskModel>());
    }

    @Test
    public void aSearchConditionMatchesTheKeywordAfterEarlierConditions() {
        // Books 7 and 8 are in category 1, and only 7's name contains 灯; book 9 contains 灯 but is
        // in category 2.
        new RecommendDb().saveRecommend(new ArrayList<RecommendBookInfo>(
                Arrays.asList(book(7, "江边的灯"), book(8, "晚班地铁"))), false, 1);
        new RecommendDb().saveRecommend(new ArrayList<RecommendBookInfo>(Arrays.asList(book(9, "灯下"))), false, 2);
        CDbCriteria criteria = new CDbCriteria();
        criteria.addCondition("category=?", new String[]{"1"});
        // The search is joined to category=? with AND, and its parameter follows "1" in params, so
        // only nid 7 matches.
        criteria.addSearchCondition("bookname", "灯", null);
        Cursor found = DBOpenHelper.execQ.findAll(RecommendDb.tb_name, new String[]{"nid"}, criteria.condition,
                criteria.params, null, null, null);
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals(7, found.getInt(0));
        found.close();
    }

    @Test
    public void savingClosesEveryCursorItOpens() {
        final ArrayList<Cursor> cursors = new ArrayList<Cursor>();
        // pdo is an inner class, so its subclass is created through the
        // ReadingApplication.dbHelper instance. It records every cursor findAll hands out and
        // passes the query on unchanged.
        DBOpenHelper.execQ = ReadingApplication.dbHelper.new pdo() {
            @Override
            public Cursor findAll(String tb_name, String[] select, String condition, String[] params,
                                  String group, String order, String limit) {
                Cursor cursor = super.findAll(tb_name, select, condition, params, group, order, limit);
                cursors.add(cursor);
                return cursor;
            }
        };
        CategoryModel category = new CategoryModel();
        category.setId(1);
        new CategoryDb().saveCategory(new ArrayList<CategoryModel>(Arrays.asList(category)));
        TaskModel daily = new TaskModel();
        daily.setId(1);
        new DailyTaskDb().saveTask(new ArrayList<TaskModel>(Arrays.asList(daily)));
        new DownloadTaskDb().saveDownloadTasks(task(7, ""));
        new DownloadTaskDb().updateStateByNid(7, downloadState.finish);
        ArrayList<RecommendBookInfo> books = new ArrayList<RecommendBookInfo>(Arrays.asList(book(7, "一")));
        new RecommendDb().saveRecommend(books, false, 1);
        new RecommendsDb().saveRecommend(books, true, 1);

        // The six save and update calls above open six cursors between them, and all of them must
        // be closed afterwards.
        assertEquals(6, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
