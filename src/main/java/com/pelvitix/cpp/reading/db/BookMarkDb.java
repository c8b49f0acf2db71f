/*
 * Reads and writes the BookMark table, which holds one row per book with its file name, saved
 * bookmark position, network id, cover and progress. Every call goes through the shared helper's
 * query object, and each reading method closes its cursor before returning. Single-row reads use
 * find, which caps results at one row. Inserting a BookInfo first checks the network id so the
 * same book is not added twice.
 */
package com.pelvitix.cpp.reading.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvitix.cpp.reading.model.BookInfo;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;

public class BookMarkDb {
	public static final String FIELD_ID ="id";
	public static final String FIELD_FILENAME = "filename";
	public static final String FIELD_BOOKMARK = "bookMark";
	public static final String tb_name = "BookMark";
	public static final String FIELD_COVER="cover";
	public static final String FIELD_PROGRESS="progress";
	public static final String FIELD_COUNT = "count(*)";
	
	public static final String NETWORK_ID = "nid";

	DBOpenHelper db = ReadingApplication.dbHelper;

	// 根据id获取信息
	public BookInfo getBookInfo(int id) {
		BookInfo bookinfo = new BookInfo();
		// The id must exist: with no match the cursor has no row to move to, and the column reads
		// that follow throw.
		Cursor cur=db.execQ.find(tb_name, null, FIELD_ID+"="+id, null, null, null);
		cur.moveToPosition(0);
		bookinfo.id = id;
		bookinfo.bookname = cur.getString(cur.getColumnIndex(FIELD_FILENAME));
		bookinfo.bookmark = cur.getInt(cur.getColumnIndex(FIELD_BOOKMARK));
		bookinfo.nid = cur.getInt(cur.getColumnIndex(NETWORK_ID));
		cur.close();
		return bookinfo;
	}
	
	
	public BookInfo getBookInfoByNid(int nid) {
		BookInfo bookinfo = new BookInfo();
		// When several rows share the nid, only the first row the query yields is read.
		Cursor cur=db.execQ.find(tb_name, null, NETWORK_ID+"="+nid, null, null, null);
		cur.moveToPosition(0);
		bookinfo.id = cur.getInt(cur.getColumnIndex(FIELD_ID));
		bookinfo.bookname = cur.getString(cur.getColumnIndex(FIELD_FILENAME));
		bookinfo.bookmark = cur.getInt(cur.getColumnIndex(FIELD_BOOKMARK));
		bookinfo.nid = cur.getInt(cur.getColumnIndex(NETWORK_ID));
		cur.close();
		return bookinfo;
	}

	/**
	 * Fills the caller's list with every bookmark row, highest id first, then always appends a
	 * placeholder entry whose id, nid and bookmark are -1, so the list is never empty and the
	 * placeholder comes last.
	 */
	public void getAllBookInfo(ArrayList<BookInfo> list) {
		Cursor cur=db.execQ.findAll(tb_name, new String[]{FIELD_ID,NETWORK_ID, FIELD_FILENAME, FIELD_BOOKMARK,FIELD_COVER,FIELD_PROGRESS}, null, null,
				null, " id desc", null);

		int count = cur.getCount();

		if (count > 0) {
			cur.moveToFirst();
			for(;;){
				BookInfo info = new BookInfo();
				info.id=cur.getInt(cur.getColumnIndex(FIELD_ID));
				info.nid = cur.getInt(cur.getColumnIndex(NETWORK_ID));
				info.bookname = cur.getString(cur.getColumnIndex(FIELD_FILENAME));
				// The bookmark column is read as text and parsed, so a non-numeric or null value
				// there throws.
				info.bookmark = Integer.parseInt(cur.getString(cur.getColumnIndex(FIELD_BOOKMARK)));
				info.cover=cur.getString(cur.getColumnIndex(FIELD_COVER));
				info.progress=cur.getInt(cur.getColumnIndex(FIELD_PROGRESS));
				list.add(info);
				// count was checked above, so the first row exists; isLast stops the loop right
				// after the final row is added.
				if(cur.isLast()){
					break;
				}else {
					cur.moveToNext();
				}
			}
			
		}
		cur.close();
		BookInfo info = new BookInfo();
		info.id = -1;
		info.nid = -1;
		info.bookname = "添加.txt";
		info.bookmark = -1;
		list.add(info);

		
	}

	// 添加数据表BookMark
	public long insert(String Title) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_BOOKMARK, Title);

		long row=db.execQ.insert(tb_name, cv);
		return row;

	}
	//按Nid添加BookMark，已存在时不添加并返回0
	public long insert(BookInfo info){
		long row=0;
		if(!findBookMarkByNid(info.nid)){
		ContentValues cv = new ContentValues();
		cv.put(FIELD_FILENAME, info.bookname);
		cv.put(FIELD_BOOKMARK, info.bookmark);
		cv.put(FIELD_COVER, info.cover);
		cv.put(NETWORK_ID, info.nid);
		row=db.execQ.insert(tb_name, cv);
		}
		return row;
	
	}
	//根据ID删除BookMark
	public void delete(int id) {
		String where = FIELD_ID + "=?";
		String[] whereValue = new String[1];
		whereValue[0] = Integer.toString(id);
		db.execQ.delete(tb_name, where, whereValue);
	}
	//根据ID更新BookMark及其他信息
	public void update(int id,int nid,String filename, String bookmark) {
		String where = FIELD_ID + "=?";
		String[] whereValue = new String[1];
		whereValue[0] = Integer.toString(id);
		ContentValues cv=new ContentValues();
		cv.put(NETWORK_ID, nid);
		cv.put(FIELD_FILENAME, filename);
		cv.put(FIELD_BOOKMARK, bookmark);
		db.execQ.update(tb_name, cv, where, whereValue);
	}
	//根据ID更新阅读进度及bookmark
	public void updateMark(int id,String bookmark,int progress) {
		String where = FIELD_ID + "=?";
		String[] whereValue = new String[1];
		whereValue[0] = Integer.toString(id);
		ContentValues cv=new ContentValues();
		cv.put(FIELD_BOOKMARK, bookmark);
		cv.put(FIELD_PROGRESS, progress);
		db.execQ.update(tb_name, cv, where, whereValue);
	}
	//根据Nid判断是否已存在，确认添加的书籍在BookMark中是否存在，从而防止重复添加书籍record
	public Boolean findBookMarkByNid(int id){
		  
		Cursor cur=db.execQ.find(tb_name, new String[]{FIELD_ID},NETWORK_ID+"=?",new String[]{""+id},null,null);
	

		   int count = cur.getCount();

			cur.close();
		   return count > 0;
		}
	//根据Id判断记录是否已存在
	public Boolean findBookMarkById(int id){
		  
		Cursor cur=db.execQ.find(tb_name, new String[]{FIELD_ID},FIELD_ID+"=?",new String[]{""+id},null,null);
	

		   int count = cur.getCount();

			cur.close();
		   return count > 0;
		}
	//获取BookMark中的记录总数
	public int findCountBook(){
		 // Selecting count(*) as the only column yields one row whose first column holds the
		 // total, 0 for an empty table.
		 Cursor cur=db.execQ.find(tb_name, new String[]{FIELD_COUNT},null,null,null,null);
		 cur.moveToFirst();
		 int count = cur.getInt(0);
		 cur.close();
		return count;
	}

}
