/*
 * Stores RecommendBookInfo objects in the Recommend table and reads them back, using the nid
 * column (the model's id) as the lookup key and the helper's execQ for every query. saveRecommend
 * calls findRecommendExistsByNid, which records the stored recommend flag in an instance field as
 * a side effect, and then reads that field right away to decide whether to update, so those two
 * steps must stay in that order. Download state is stored as 0, 1 or 2 for undownload, downloading
 * and downloaded, and the readers turn it back into the enum. Single-row finders return null when
 * no row matches, and list readers append to the list the caller passes in.
 */
package com.pelvitix.cpp.reading.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvitix.cpp.reading.model.DownloadTaskModel;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.model.RecommendBookInfo.downloadType;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;

public class RecommendsDb {
	public final static String tb_name = "Recommend";
	/**
	 * Read once when the instance is created, so it holds whatever ReadingApplication.dbHelper
	 * refers to at that moment.
	 */
	DBOpenHelper db = ReadingApplication.dbHelper;
	/**
	 * Set by findRecommendExistsByNid to the flag of the row it found; a lookup that finds nothing
	 * does not reset it.
	 */
	Boolean recommend = false;
	
	/**
	 * Inserts each book whose nid is not stored yet. A stored book is only updated when recommend
	 * is true and its stored flag was 0. For example, stored recommend=0 and a call with true sets
	 * it to 1, but a call with false never clears a stored 1. The update writes tc's own category,
	 * not the category argument.
	 */
	public void saveRecommend(ArrayList<RecommendBookInfo> books, Boolean recommend, int category){
		for (RecommendBookInfo tc : books) {
			if(findRecommendExistsByNid(tc.getId()) == false){
				ContentValues cv = new ContentValues();
				cv.put("nid", tc.getId());
				cv.put("bookname", tc.getBookname());
				cv.put("author", tc.getAuthor());
				cv.put("price", tc.getPrice());
				cv.put("size", tc.getSize());
				cv.put("bookInfo", tc.getBookInfo());
				cv.put("status", tc.getStatus());
				cv.put("src", tc.getSrc());
				cv.put("bookCover", tc.getBookCover());
				cv.put("category", category);
				cv.put("hot", tc.getHot());
				// undownload maps to 0 and downloading to 1; any other value, including null,
				// falls through to 2.
				int download = 0;
				if(tc.getDownLoad() != downloadType.undownload){
					if(tc.getDownLoad() == downloadType.downloading){
						download = 1;
					}else{
						download = 2;
					}
				}
				cv.put("downLoad", download);
				cv.put("utime", db.getDate());
				//将数据插入表中
				cv.put("recommend", recommend?1:0);
				DBOpenHelper.execQ.insert(tb_name, cv);
			}else{
				if(recommend && recommend != this.recommend){
					updateRecommend(tc,recommend);
				}
			}
		}
	}
	
	/**
	 * Only the first matching row is read, and only its recommend column is used. Besides the
	 * returned result, this updates the recommend field that saveRecommend reads next.
	 */
	public Boolean findRecommendExistsByNid(int NId){
		Boolean result = false;
		String[] columns = {"id","bookname","recommend"};
		String selection = "nid=?";
		String[] selectionArgs = {NId+""};
		Cursor c = db.execQ.find(tb_name, columns, selection, selectionArgs, null, null);
		int len = c.getCount();
		if(len > 0){
			c.moveToFirst();
			recommend = c.getInt(c.getColumnIndex("recommend")) == 1;
			result =true;
		}
		c.close();
		return result;
	}
	
	/**
	 * Fills only cover, nid (as id) and bookname; the model's other fields keep their defaults.
	 */
	public RecommendBookInfo findRecommendBookByNid(int Nid){
		RecommendBookInfo result = null;
		String selection = "nid=?";
		String[] selectionArgs = {Nid+""};
		Cursor c = db.execQ.find(tb_name, null, selection, selectionArgs, null, null);
		int len = c.getCount();
		if(len > 0){
			result = new RecommendBookInfo();
			c.moveToFirst();
			result.setBookCover(c.getString(c.getColumnIndex("bookCover")));
			result.setId(c.getInt(c.getColumnIndex("nid")));
			result.setBookname(c.getString(c.getColumnIndex("bookname")));
		}
		c.close();
		return result;
	}
	
	/**
	 * Same lookup as findRecommendBookByNid, and also copies bookInfo.
	 */
	public RecommendBookInfo findRecommendBookVsInfoByNid(int Nid){
		RecommendBookInfo result = null;
		String selection = "nid=?";
		String[] selectionArgs = {Nid+""};
		Cursor c = db.execQ.find(tb_name, null, selection, selectionArgs, null, null);
		int len = c.getCount();
		if(len > 0){
			result = new RecommendBookInfo();
			c.moveToFirst();
			result.setBookCover(c.getString(c.getColumnIndex("bookCover")));
			result.setId(c.getInt(c.getColumnIndex("nid")));
			result.setBookname(c.getString(c.getColumnIndex("bookname")));
			result.setBookInfo(c.getString(c.getColumnIndex("bookInfo")));
		}
		c.close();
		return result;
	}
	
	/**
	 * Matches on the table's own primary key id rather than nid, yet the returned object's id is
	 * set from nid.
	 */
	public RecommendBookInfo findRecommendBookById(int id){
		RecommendBookInfo result = null;
		String selection = "id=?";
		String[] selectionArgs = {id+""};
		Cursor c = db.execQ.find(tb_name, null, selection, selectionArgs, null, null);
		int len = c.getCount();
		if(len > 0){
			result = new RecommendBookInfo();
			c.moveToFirst();
			result.setBookCover(c.getString(c.getColumnIndex("bookCover")));
			result.setId(c.getInt(c.getColumnIndex("nid")));
			result.setBookname(c.getString(c.getColumnIndex("bookname")));
			result.setBookInfo(c.getString(c.getColumnIndex("bookInfo")));
		}
		c.close();
		return result;
	}
	
	/**
	 * Appends every row matching the caller's selection to books without clearing it first.
	 * category, recommend and utime are not copied, and a downLoad value outside 0 to 2 leaves the
	 * model's default.
	 */
	public void getAllRecommand(ArrayList<RecommendBookInfo> books, String selection, String[] selectionArgs){
		Cursor c = db.execQ.findAll(tb_name, new String[]{}, selection, selectionArgs, null, null, null);
		int len = c.getCount();
		if(len>0){
			// A new cursor sits before the first row, so moveToNext visits each row exactly once.
			while(c.moveToNext()){
				RecommendBookInfo rcb = new RecommendBookInfo();
				rcb.setPrice(c.getInt(c.getColumnIndex("price")));
				rcb.setBookname(c.getString(c.getColumnIndex("bookname")));
				rcb.setId(c.getInt(c.getColumnIndex("nid")));
				rcb.setAuthor(c.getString(c.getColumnIndex("author")));
				rcb.setSize(c.getString(c.getColumnIndex("size")));
				rcb.setBookInfo(c.getString(c.getColumnIndex("bookInfo")));
				rcb.setStatus(c.getInt(c.getColumnIndex("status")));
				rcb.setSrc(c.getString(c.getColumnIndex("src")));
				rcb.setBookCover(c.getString(c.getColumnIndex("bookCover")));
				rcb.setHot(c.getInt(c.getColumnIndex("hot")));
				switch (c.getInt(c.getColumnIndex("downLoad"))) {
				case 0:
					rcb.setDownLoad(downloadType.undownload);
					break;
				case 1:
					rcb.setDownLoad(downloadType.downloading);
					break;
				case 2:
					rcb.setDownLoad(downloadType.downloaded);
					break;
				}
				books.add(rcb);
			}
		}
		c.close();
	}
	
	/**
	 * Overwrites recommend, category and the utime stamp on every row with this book's nid.
	 */
	public void updateRecommend(RecommendBookInfo rb, Boolean recommend){
		ContentValues cv = new ContentValues();
		cv.put("recommend", recommend?1:0);
		cv.put("category", rb.getCategory());
		cv.put("utime", db.getDate());
		String whereClause = "nid=?";
        String[] whereArgs = {rb.getId()+""};
		db.execQ.update(tb_name, cv, whereClause, whereArgs);
	}
	
	/**
	 * Changes only the src column.
	 */
	public void updateRecommendByNid(int nid, String filename){
		ContentValues cv = new ContentValues();
		cv.put("src", filename);
		String whereClause = "nid=?";
        String[] whereArgs = {nid+""};
		db.execQ.update(tb_name, cv, whereClause, whereArgs);
	}
	
	/**
	 * Uses the same 0, 1, 2 mapping as saveRecommend. Switching on a null dt throws
	 * NullPointerException.
	 */
	public void updateDownloadInfoByNid(int nid, downloadType dt){
		ContentValues cv = new ContentValues();
		switch(dt){
		case undownload:
			cv.put("downLoad", 0);
			break;
		case downloading:
			cv.put("downLoad", 1);
			break;
		case downloaded:
			cv.put("downLoad", 2);
			break;
		}
		
		String whereClause = "nid=?";
        String[] whereArgs = {nid+""};
		db.execQ.update(tb_name, cv, whereClause, whereArgs);
	}
	
	/**
	 * Fills in the book name of download tasks by matching each task's getBookInfo() to nid. With
	 * exactly one task it is looked up whether or not its name is set. Otherwise only tasks with
	 * an empty name get a placeholder: names "", "X", "" with bookInfo 4, 5, 6 give "nid in (?,?)"
	 * with args {"4","6"}. With zero tasks, or none with an empty name, the selection becomes "nid
	 * in ()" with no args.
	 */
	public void findRecommendBookNameByNids(ArrayList<DownloadTaskModel> dtms){
		int size = dtms.size();
		String selection = "nid in (";
		String[] selectionArgs = new String[size]; 
		if(size == 1){
			selection = "nid=?";
			selectionArgs =new String[]{dtms.get(size-1).getBookInfo()+""};
		}else{	
			ArrayList<String> nids = new ArrayList<String>();
			for(int i=0; i< size; i++){
				if(dtms.get(i).getBookName().equals(""))
				{
					selection += nids.isEmpty() ? "?" : ",?";
					nids.add(dtms.get(i).getBookInfo()+"");
				}
			}
			selection += ")";
			selectionArgs = nids.toArray(new String[0]);
		}
		Cursor c = db.execQ.findAll(tb_name, new String[]{"nid","bookname"}, selection, selectionArgs, null, null, null);
		int len = c.getCount();
		if(len > 0){
			while(c.moveToNext()){
				int nid = c.getInt(c.getColumnIndex("nid"));
				// Only the first task whose bookInfo equals the row's nid gets the name; later
				// tasks with the same value are skipped.
				for(int i=0;i< size;i++){
					if(dtms.get(i).getBookInfo() == nid){
						dtms.get(i).setBookName(c.getString(c.getColumnIndex("bookname")));
						break;
					}
				}
			}
		}
		c.close();
	}
	
	/**
	 * Returns at most five rows that are not downloaded (0) and flagged as recommended (1).
	 * Because they are ordered by RANDOM(), each call can return a different set, and they are
	 * appended to books.
	 */
	public void selectRadmonRecommend(ArrayList<RecommendBookInfo> books){
		String selection = "downLoad=? and recommend=?";
		String[] selectionArgs = {"0","1"};
		String orderBy = "RANDOM()";
		String limit = "5";
		Cursor c = db.execQ.findAll(tb_name, new String[]{}, selection, selectionArgs, null, orderBy, limit);
		int len = c.getCount();
		if(len>0){
			while(c.moveToNext()){
				RecommendBookInfo rcb = new RecommendBookInfo();
				rcb.setPrice(c.getInt(c.getColumnIndex("price")));
				rcb.setBookname(c.getString(c.getColumnIndex("bookname")));
				rcb.setId(c.getInt(c.getColumnIndex("nid")));
				rcb.setAuthor(c.getString(c.getColumnIndex("author")));
				rcb.setSize(c.getString(c.getColumnIndex("size")));
				rcb.setBookInfo(c.getString(c.getColumnIndex("bookInfo")));
				rcb.setStatus(c.getInt(c.getColumnIndex("status")));
				rcb.setSrc(c.getString(c.getColumnIndex("src")));
				rcb.setBookCover(c.getString(c.getColumnIndex("bookCover")));
				rcb.setHot(c.getInt(c.getColumnIndex("hot")));
				switch (c.getInt(c.getColumnIndex("downLoad"))) {
				case 0:
					rcb.setDownLoad(downloadType.undownload);
					break;
				case 1:
					rcb.setDownLoad(downloadType.downloading);
					break;
				case 2:
					rcb.setDownLoad(downloadType.downloaded);
					break;
				}
				books.add(rcb);
			}
		}
		c.close();
	}
	
	/**
	 * Maps every stored column for the first row with this nid, the same way getAllRecommand maps
	 * rows, or returns null if no row matches.
	 */
	public RecommendBookInfo findBookVsNid(int nid){
		RecommendBookInfo ba = null;
		String selection = "nid=?";
		String[] selectionArgs = {nid+""};
		Cursor c = db.execQ.find(tb_name, null, selection, selectionArgs, null, null);
		int len =c.getCount();
		if(len > 0){
			ba = new RecommendBookInfo();
			c.moveToFirst();
			ba.setPrice(c.getInt(c.getColumnIndex("price")));
			ba.setBookname(c.getString(c.getColumnIndex("bookname")));
			ba.setId(c.getInt(c.getColumnIndex("nid")));
			ba.setAuthor(c.getString(c.getColumnIndex("author")));
			ba.setSize(c.getString(c.getColumnIndex("size")));
			ba.setBookInfo(c.getString(c.getColumnIndex("bookInfo")));
			ba.setStatus(c.getInt(c.getColumnIndex("status")));
			ba.setSrc(c.getString(c.getColumnIndex("src")));
			ba.setBookCover(c.getString(c.getColumnIndex("bookCover")));
			ba.setHot(c.getInt(c.getColumnIndex("hot")));
			switch (c.getInt(c.getColumnIndex("downLoad"))) {
			case 0:
				ba.setDownLoad(downloadType.undownload);
				break;
			case 1:
				ba.setDownLoad(downloadType.downloading);
				break;
			case 2:
				ba.setDownLoad(downloadType.downloaded);
				break;
			}
		}
		c.close();
		return ba;
	}
}
