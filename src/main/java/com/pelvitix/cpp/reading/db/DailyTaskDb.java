/*
 * Tracks daily tasks in the DailyTask table, keyed by the nid column, which holds the model's id.
 * saveTask inserts unseen tasks with times 0 and a fixed placeholder utime. Later calls adjust the
 * times counter and stamp utime with today's date, except for task 2 in addTaskTimesVsNid, which
 * keeps its utime.
 */
package com.pelvitix.cpp.reading.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.pelvitix.cpp.reading.model.TaskModel;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;

public class DailyTaskDb {
	

	 public static  String tb_name = "DailyTask";
		
		DBOpenHelper db = ReadingApplication.dbHelper;

		public void findAllTask(ArrayList<TaskModel> tasks) {

			Cursor cur=db.execQ.findAll(tb_name, null, null, null, null, null, null);
			int count = cur.getCount();
			if(count>0){
				while (cur.moveToNext()) {
					TaskModel tm=new TaskModel();
					tm.setDaily(cur.getInt(cur.getColumnIndex("daily")));
					tm.setUtime(cur.getString(cur.getColumnIndex("utime")));
					tm.setTimes(cur.getInt(cur.getColumnIndex("times")));
					tm.setPay(cur.getInt(cur.getColumnIndex("pay")));
					tm.setId(cur.getInt(cur.getColumnIndex("nid")));
					tm.setTask(cur.getString(cur.getColumnIndex("task")));
					tasks.add(tm);
				}
			}
			cur.close();
		}
		public Boolean findTaskExistsByNid(int id){
			
			// Existence check only.
			Cursor cur=db.execQ.find(tb_name, new String[]{"id"}, "nid=?", new String[]{""+id}, null, null);
			int count = cur.getCount();
			cur.close();
			return count > 0;
		}
		/**
		 * Picks times by id: daily task 1 is set to 1 and task 2 to 0. Every other task, including
		 * a non-daily task 1, gets its passed times minus one, e.g. 3 gives 2. utime always
		 * becomes today.
		 */
		public void updateTaskVsNid(TaskModel tm){
			ContentValues cv=new ContentValues();
			cv.put("utime", db.getDate());
			if(tm.getDaily()&&tm.getId()==1){
				cv.put("times", 1);
			}else if(tm.getId()==2 ){
				cv.put("times", 0);
			}else {
				cv.put("times", tm.getTimes()-1);
			}
			
			db.execQ.update(tb_name, cv, "nid=?", new String[]{""+tm.getId()});
			
			
		}
		public void updateTimeByNid(int nid){
			ContentValues cv=new ContentValues();
			cv.put("utime", db.getDate());
			db.execQ.update(tb_name, cv, "nid=?", new String[]{""+nid});
		}
		public void saveTask(ArrayList<TaskModel> tms) {
			for(TaskModel ts:tms){
				if(!findTaskExistsByNid(ts.getId())){
					ContentValues cv=new ContentValues();
					cv.put("nid", ts.getId());
					cv.put("task", ts.getTask());
					cv.put("daily", ts.getDaily()?1:0);
					cv.put("pay", ts.getPay());
					cv.put("times", 0);
					cv.put("utime", "1970-01-01");
					cv.put("ctime", db.getDate());
					Log.e("cv", cv.toString());
					db.execQ.insert(tb_name, cv);
				}
			}
		}

		/**
		 * Returns null when no row has this nid.
		 */
		public TaskModel findTaskByNid(int nid) {
			
			
			Cursor cur=db.execQ.find(tb_name, null, "nid=?", new String[]{""+nid}, null, null);
			TaskModel tm = null;
			int count = cur.getCount();
			if(count>0){
				cur.moveToFirst();
				tm=new TaskModel();
				tm.setDaily(cur.getInt(cur.getColumnIndex("daily")));
				tm.setUtime(cur.getString(cur.getColumnIndex("utime")));
				tm.setTimes(cur.getInt(cur.getColumnIndex("times")));
				tm.setPay(cur.getInt(cur.getColumnIndex("pay")));
				tm.setId(cur.getInt(cur.getColumnIndex("nid")));
				tm.setTask(cur.getString(cur.getColumnIndex("task")));
			}
			cur.close();
			return tm;
		}
		public void addTaskTimesVsNid(TaskModel tm) {
			
			// otm is null for an unknown nid, so the task must already exist; the stored count
			// grows by the passed times, e.g. 2 stored plus 3 gives 5.
			TaskModel otm=findTaskByNid(tm.getId());
			ContentValues cv=new ContentValues();
			cv.put("times", otm.getTimes()+tm.getTimes());
			// Task 2 keeps its utime; every other task gets today's date.
			switch (tm.getId()) {
			case 2:
				break;

			default:
				cv.put("utime", db.getDate());
				break;
			}
			db.execQ.update(tb_name, cv, "nid=?", new String[]{""+tm.getId()});
			
		}
}
