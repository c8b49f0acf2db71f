package com.pelvitix.cpp.reading.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvitix.cpp.reading.AppTestBase;
import com.pelvitix.cpp.reading.model.DownloadTaskModel;
import com.pelvitix.cpp.reading.model.DownloadTaskModel.downloadState;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;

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
        assertEquals(2, open.size());

        db.updateStateByNid(4, downloadState.finish);
        assertFalse(db.findExisitDownloadTaskByNid(4));
    }

    @Test
    public void updateDownloadTaskInsertsOrUpdates() {
        DownloadTaskDb db = new DownloadTaskDb();
        db.updateDownloadTask(new DownloadTaskModel(5, 10, downloadState.unFinish, ""));
        assertTrue(db.findExisitDownloadTaskByNid(5));
        db.updateDownloadTask(new DownloadTaskModel(5, 60, downloadState.finish, ""));
        DownloadTaskModel task = db.findDownloadTaskByNid(5);
        assertEquals(60, task.getProgress());
        assertEquals(downloadState.finish, task.getState());
        ArrayList<DownloadTaskModel> all = new ArrayList<DownloadTaskModel>();
        db.testGetAllTasks(all);
        assertEquals(1, all.size());
    }

    private static RecommendBookInfo book(int nid, String name) {
        RecommendBookInfo book = new RecommendBookInfo();
        book.setId(nid);
        book.setBookname(name);
        return book;
    }

    private static boolean recommended(int nid) {
        RecommendDb db = new RecommendDb();
        return db.findRecommendExistsByNid(nid) && db.recommend;
    }

    @Test
    public void aStoredBookIsOnlyEverFlaggedRecommended() {
        RecommendDb db = new RecommendDb();
        db.saveRecommend(new ArrayList<RecommendBookInfo>(Arrays.asList(book(7, "一"), book(8, "二"))), false, 1);
        assertFalse(recommended(7));

        db.saveRecommend(new ArrayList<RecommendBookInfo>(Arrays.asList(book(7, "改名"), book(9, "三"))), true, 0);
        assertTrue(recommended(7));
        assertTrue(recommended(9));
        assertFalse(recommended(8));
        assertEquals("一", db.findRecommendBookByNid(7).getBookname());

        db.saveRecommend(new ArrayList<RecommendBookInfo>(Arrays.asList(book(7, "一"))), false, 1);
        assertTrue(recommended(7));
    }
}
