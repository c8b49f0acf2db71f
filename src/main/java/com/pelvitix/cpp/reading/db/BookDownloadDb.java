/*
 * Writes download-task rows into the DownloadTask table through the shared helper's static query
 * object; the lookup method has an empty body.
 */
package com.pelvitix.cpp.reading.db;

import android.content.ContentValues;

import com.pelvitix.cpp.reading.model.BookDownloadModel;
import com.pelvitix.cpp.reading.view.ReadingApplication;

public class BookDownloadDb {

	public static  String tb_name="DownloadTask";
	DBOpenHelper db = ReadingApplication.dbHelper;

	public void findAllTask(BookDownloadModel.BookDownloadState state) {

	}

	public void addTask(BookDownloadModel bm) {
		ContentValues cv = new ContentValues();

		// The state is stored as text; a state that is neither unfinish nor finish leaves the
		// state column out of the row.
		if (bm.getState() == BookDownloadModel.BookDownloadState.unfinish)
			cv.put("state", "unfinish");
		else if (bm.getState() == BookDownloadModel.BookDownloadState.finish)
			cv.put("state", "finish");
		cv.put("bookName", bm.getBookName());
		cv.put("progress", bm.getProgress());

		cv.put("url", bm.getUrl());
		cv.put("time", bm.getTime());

		DBOpenHelper.execQ.insert(tb_name, cv);
	}

}
