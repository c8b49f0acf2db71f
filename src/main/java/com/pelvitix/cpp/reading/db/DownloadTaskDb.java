/*
 * Keeps one download-task row per book in the DownloadTask table, keyed by the bookInfo column,
 * and reads and writes it through the shared helper's execQ object. Reads turn each row into a
 * DownloadTaskModel, decoding state 0 as finish, 1 as unFinish and any other value as reDownload.
 * Writes encode the state back as 0, 1 or 2. saveDownloadTasks inserts only when
 * findExisitDownloadTaskByNid finds no row, and updateDownloadTask falls back to it, so together
 * they act as an upsert.
 */
package com.pelvitix.cpp.reading.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.pelvitix.cpp.reading.model.DownloadTaskModel;
import com.pelvitix.cpp.reading.model.DownloadTaskModel.downloadState;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;

public class DownloadTaskDb {
	public static String tb_name = "DownloadTask";
	/**
	 * Taken from the application's static helper when this object is built, so that helper must be
	 * set before any instance is created.
	 */
	DBOpenHelper db = ReadingApplication.dbHelper;
	
	/**
	 * Appends to the caller's list without clearing it, skipping rows whose state is 0 so finished
	 * tasks are left out; each model also gets its stored time.
	 */
	public void getAllTasks(ArrayList<DownloadTaskModel> downloadTaskModels){
		Cursor cursor = db.execQ.findAll(tb_name, null, "state!=?", new String[]{"0"}, null, null, null);
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				DownloadTaskModel dm = new DownloadTaskModel();
				dm.setBookInfo(cursor.getInt(cursor.getColumnIndex("bookInfo")));
				dm.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
				dm.setState(cursor.getInt(cursor.getColumnIndex("state")) == 0?downloadState.finish:cursor.getInt(cursor.getColumnIndex("state")) == 1?downloadState.unFinish:downloadState.reDownload);
				dm.setTime(cursor.getString(cursor.getColumnIndex("time")));
				downloadTaskModels.add(dm);
			}
		}
		cursor.close();
	}
	
	/**
	 * Same decoding as getAllTasks but over every row, finished ones included, and the time field
	 * is left unset.
	 */
	public void testGetAllTasks(ArrayList<DownloadTaskModel> downloadTaskModels){
		Cursor cursor = db.execQ.findAll(tb_name, null, null, null, null, null, null);
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				DownloadTaskModel dm = new DownloadTaskModel();
				dm.setBookInfo(cursor.getInt(cursor.getColumnIndex("bookInfo")));
				dm.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
				dm.setState(cursor.getInt(cursor.getColumnIndex("state")) == 0?downloadState.finish:cursor.getInt(cursor.getColumnIndex("state")) == 1?downloadState.unFinish:downloadState.reDownload);
				downloadTaskModels.add(dm);
			}
		}
		cursor.close();
	}
	
	// state column: 0 = finish, 1 = unFinish, 2 = reDownload
	public void saveDownloadTasks(DownloadTaskModel dm){
		// Duplicates are skipped silently: if a row for this bookInfo exists, nothing is written
		// and its stored progress and state stay as they were.
		if(!findExisitDownloadTaskByNid(dm.getBookInfo())){
			ContentValues cv = new ContentValues();
			cv.put("bookInfo", dm.getBookInfo());
			cv.put("progress", dm.getProgress());
			switch(dm.getState()){
			case finish:
	        case unFinish:
	        case reDownload:
	        	cv.put("state", dm.getState() == downloadState.finish?0:dm.getState()==downloadState.unFinish?1:2);
	        	break;
			}
			// The stored time is the helper's current date, not the model's own time field.
			cv.put("time", db.getDate());
			db.execQ.insert(tb_name, cv);
		}
	}
	
	public void updateStateByNid(int nid,downloadState state){
		// Only an existing row is changed, and only its state column; for an unknown nid nothing
		// is inserted.
		DownloadTaskModel dm = findDownloadTaskByNid(nid);
		if(dm != null){
			ContentValues cv = new ContentValues();
			switch(state){
			case finish:
	        case unFinish:
	        case reDownload:
	        	cv.put("state", state == downloadState.finish?0:state==downloadState.unFinish?1:2);
	        	break;
			}
			db.execQ.update(tb_name, cv, "bookInfo=?", new String[]{nid+""});
		}
	}
	
	public void updateDownloadTask(DownloadTaskModel dm){
		// An existing row gets its progress, state and a fresh time overwritten; otherwise the
		// model is inserted through saveDownloadTasks.
		DownloadTaskModel dmo = findDownloadTaskByNid(dm.getBookInfo());
		if(dmo != null){
			ContentValues cv = new ContentValues();
			cv.put("bookInfo", dm.getBookInfo());
			cv.put("progress", dm.getProgress());
			int state=0;
			switch(dm.getState()){
			case finish:
	        case unFinish:
	        case reDownload:
	        	state = dm.getState() == downloadState.finish?0:dm.getState()==downloadState.unFinish?1:2;
	        	break;
			}
			cv.put("state", state);
			cv.put("time", db.getDate());
			db.execQ.update(tb_name, cv, "bookInfo=?", new String[]{dm.getBookInfo()+""});
		}else{
			saveDownloadTasks(dm);
		}
	}
	
	public DownloadTaskModel findDownloadTaskByNid(int nid){
		DownloadTaskModel model = null;
		// Only the first matching row is read; null is returned when none matches.
		Cursor cursor = db.execQ.find(tb_name, null, "bookInfo=?", new String[]{nid+""}, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			model = new DownloadTaskModel();
			model.setBookInfo(cursor.getInt(cursor.getColumnIndex("bookInfo")));
			model.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
			model.setState(cursor.getInt(cursor.getColumnIndex("state")) == 0?downloadState.finish:cursor.getInt(cursor.getColumnIndex("state")) == 1?downloadState.unFinish:downloadState.reDownload);
			model.setTime(cursor.getString(cursor.getColumnIndex("time")));
		}
		cursor.close();
		return model;
	}
	
	public Boolean findExisitDownloadTaskByNid(int nid){
		Cursor cursor = db.execQ.find(tb_name, new String[]{"id"}, "bookInfo=?", new String[]{nid+""}, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count>0;
	}
	
	public void deleteDownloadTask(int nid){
		int i = db.execQ.delete(tb_name, "bookInfo=?", new String[]{nid+""});
		// i is the number of rows removed, 0 when no task had this bookInfo.
		Log.e("delete detail", i+"::::::,,,,,");
	}
}
