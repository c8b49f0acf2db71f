/*
 * Keeps the download-task table through DownloadTaskDb, keyed by book nid, and fills in task names
 * from the recommendation table. Each static call creates its own database helper, and list
 * results go into the caller's ArrayList.
 */
package com.pelvitix.cpp.reading.helper;

import com.pelvitix.cpp.reading.db.DownloadTaskDb;
import com.pelvitix.cpp.reading.db.RecommendDb;
import com.pelvitix.cpp.reading.model.DownloadTaskModel;

import java.util.ArrayList;

public class DownloadTaskHelper {

    /**
     * A new task starts in the unFinish state, with 0 and an empty string as its other values.
     */
    public static void addTask(int nid) {
        DownloadTaskModel dm = new DownloadTaskModel(nid,0, DownloadTaskModel.downloadState.unFinish,"");
        DownloadTaskDb db = new DownloadTaskDb();
        db.saveDownloadTasks(dm);
    }

    public static void getAllTask(ArrayList<DownloadTaskModel> downloadTaskModels) {
        DownloadTaskDb db = new DownloadTaskDb();
        db.getAllTasks(downloadTaskModels);
    }

    public static void testGetAllTask(ArrayList<DownloadTaskModel> downloadTaskModels) {
        DownloadTaskDb db = new DownloadTaskDb();
        db.testGetAllTasks(downloadTaskModels);
    }

    public static void setTaskSate(int nid, DownloadTaskModel.downloadState state) {
        new DownloadTaskDb().updateStateByNid(nid, state);
    }

    /**
     * An empty list skips the RecommendDb query entirely.
     */
    public static void getBookNameByNids(ArrayList<DownloadTaskModel> downloadTaskModels) {
        if (downloadTaskModels.size()>0) {
            RecommendDb rd = new RecommendDb();
            rd.findRecommendBookNameByNids(downloadTaskModels);
        }
    }

    public static void deleteDownloadTaskByNid(int nid) {
        new DownloadTaskDb().deleteDownloadTask(nid);
    }
}
