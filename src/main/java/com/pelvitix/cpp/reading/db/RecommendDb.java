/*
 * Caches recommended-book listings in the Recommend table, one row per book keyed by the nid
 * column, and reads them back as RecommendBookInfo objects. The download status is stored as 0, 1
 * or 2 for undownload, downloading and downloaded, and decoded the same way on read. The recommend
 * field is state shared between calls: findRecommendExistsByNid sets it from the row it finds, and
 * saveRecommend reads it straight after that call, so the two must run in that order on the same
 * instance. findRecommendBookNameByNids fills in names on download-task models by matching their
 * bookInfo to nid.
 */
package com.pelvitix.cpp.reading.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvitix.cpp.reading.model.DownloadTaskModel;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.model.RecommendBookInfo.downloadType;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;

public class RecommendDb {
	DBOpenHelper db = ReadingApplication.dbHelper;
	public static final String tb_name = "Recommend";
	/**
	 * Holds the recommend flag of the row last found by findRecommendExistsByNid; it is not reset
	 * when no row is found, so it can still belong to an earlier book.
	 */
	Boolean recommend = false;
	/**
	 * Inserts each book not yet stored, tagged with the given category and recommend flag; books
	 * already present keep every stored column, except that their recommend flag can be raised.
	 */
	public void saveRecommend(ArrayList<RecommendBookInfo> recommendBookInfos,Boolean recommend,int category){
		for(RecommendBookInfo tc:recommendBookInfos){
			if(!findRecommendExistsByNid(tc.getId())){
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
				cv.put("downLoad", tc.getDownLoad() == downloadType.undownload ? 0:tc.getDownLoad()==downloadType.downloading?1:2);
				cv.put("utime", db.getDate());
				cv.put("recommend", recommend ? 1:0);
				db.execQ.insert(tb_name, cv);
			}else{
				// this.recommend was just set by findRecommendExistsByNid, so a stored 0 is raised
				// to 1 only when this batch is a recommended one, and a stored 1 is never lowered
				// here. Example: stored 0 with recommend true leads to an update to 1; stored 1
				// with recommend false changes nothing.
				if(recommend != this.recommend && recommend){
					updateRecommendByNid(tc.getId(),recommend);
				}
			}
		}
	}
	
	public Boolean findRecommendExistsByNid(int id){
		// Besides answering whether the nid exists, records that row's recommend value in the
		// field for saveRecommend to read.
		Cursor cursor = db.execQ.find(tb_name, new String[]{"id","bookname","recommend"}, "nid=?", new String[]{""+id}, null, null);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			recommend = cursor.getInt(cursor.getColumnIndex("recommend")) == 1;
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	/**
	 * Fills only cover, nid and name; the VsInfo variant below also sets bookInfo.
	 */
	public RecommendBookInfo findRecommendBookByNid(int id){
		RecommendBookInfo info = null;
		Cursor cursor = db.execQ.find(tb_name, null, "nid=?", new String[]{""+id}, null, null);
		if(cursor.getCount()>0){
			info = new RecommendBookInfo();
			cursor.moveToFirst();
			info.setBookCover(cursor.getString(cursor.getColumnIndex("bookCover")));
			info.setId(cursor.getInt(cursor.getColumnIndex("nid")));
			info.setBookname(cursor.getString(cursor.getColumnIndex("bookname")));
		}
		cursor.close();
		return info;
	}
	
	public RecommendBookInfo findRecommendBookVsInfoByNid(int id){
		RecommendBookInfo info = null;
		Cursor cursor = db.execQ.find(tb_name, null, "nid=?", new String[]{""+id}, null, null);
		if(cursor.getCount()>0){
			info = new RecommendBookInfo();
			cursor.moveToFirst();
			info.setBookCover(cursor.getString(cursor.getColumnIndex("bookCover")));
			info.setId(cursor.getInt(cursor.getColumnIndex("nid")));
			info.setBookname(cursor.getString(cursor.getColumnIndex("bookname")));
			info.setBookInfo(cursor.getString(cursor.getColumnIndex("bookInfo")));
		}
		cursor.close();
		return info;
	}
	
	public RecommendBookInfo findRecommendBookById(int id){
		RecommendBookInfo info = null;
		// Looks up by the table's own id column rather than nid, yet still sets the model's id
		// from nid.
		Cursor cursor = db.execQ.find(tb_name, null, "id=?", new String[]{""+id}, null, null);
		if(cursor.getCount()>0){
			info = new RecommendBookInfo();
			cursor.moveToFirst();
			info.setBookCover(cursor.getString(cursor.getColumnIndex("bookCover")));
			info.setId(cursor.getInt(cursor.getColumnIndex("nid")));
			info.setBookname(cursor.getString(cursor.getColumnIndex("bookname")));
			info.setBookInfo(cursor.getString(cursor.getColumnIndex("bookInfo")));
		}
		cursor.close();
		return info;
	}
	
	/**
	 * condition and params are passed to the query as given, so the caller supplies the WHERE text
	 * and its bound values; results are appended to books.
	 */
	public void getAllRecommand(ArrayList<RecommendBookInfo> books,String condition,String[] params){
		Cursor cursor = db.execQ.findAll(tb_name, new String[]{}, condition, params, null, null, null);
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				RecommendBookInfo rcb = new RecommendBookInfo();
				rcb.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
				rcb.setBookname(cursor.getString(cursor.getColumnIndex("bookname")));
				rcb.setId(cursor.getInt(cursor.getColumnIndex("nid")));
				rcb.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
				rcb.setSize(cursor.getString(cursor.getColumnIndex("size")));
				rcb.setBookInfo(cursor.getString(cursor.getColumnIndex("bookInfo")));
				rcb.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				rcb.setSrc(cursor.getString(cursor.getColumnIndex("src")));
				rcb.setBookCover(cursor.getString(cursor.getColumnIndex("bookCover")));
				rcb.setHot(cursor.getInt(cursor.getColumnIndex("hot")));
				// A stored value other than 0, 1 or 2 matches no case and leaves the model's
				// download status unset.
				switch(cursor.getInt(cursor.getColumnIndex("downLoad"))){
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
		cursor.close();
	}
	
	public void updateRecommendByNid(int nid,Boolean recommend){
		ContentValues cv = new ContentValues();
		cv.put("recommend", recommend?1:0);
		// Changing the flag also refreshes utime, unlike the src overload below.
		cv.put("utime", db.getDate());
		db.execQ.update(tb_name, cv, "nid=?", new String[]{""+nid});
	}
	
	public void updateRecommendByNid(int nid,String url){
		ContentValues cv = new ContentValues();
		cv.put("src", url);
		db.execQ.update(tb_name, cv, "nid=?", new String[]{""+nid});
	}
	
	public void updateDownloadInfoByNid(int nid,downloadType download){
		ContentValues cv = new ContentValues();
		switch(download){
		case undownload:
			cv.put("downLoad", 0);
			break;
		case downloading:
			cv.put("downLoad",  1);
			break;
		case downloaded:
			cv.put("downLoad", 2);
			break;
		}
		db.execQ.update(tb_name, cv, "nid=?", new String[]{""+nid});
	}
	
	public void findRecommendBookNameByNids(ArrayList<DownloadTaskModel> downloadTaskModels){
		int size = downloadTaskModels.size();
		String condition = "";
		String [] params = null;
		// A single task is looked up by its nid even when it already has a name.
		if(size==1){
			condition = "nid=?";
			params = new String[]{""+downloadTaskModels.get(size -1).getBookInfo()};
		}else{
			// With two or more tasks, each bookName must be non-null, since equals is called on
			// it.
			condition = "nid in (";
			ArrayList<String> nids = new ArrayList<String>();
			for(int i=0;i<size;i++){
				// Only tasks with an empty bookName get a placeholder and a parameter; with none,
				// the list is empty and no row matches.
				if(downloadTaskModels.get(i).getBookName().equals("")){
					// Placeholders track the parameters one for one: tasks with bookInfo 5, 7, 9
					// and names "", "A", "" give the condition nid in (?,?) with params 5 and 9.
					condition += nids.isEmpty() ? "?" : ",?";
					nids.add(downloadTaskModels.get(i).getBookInfo()+"");
				}
			}
			condition += ")";
			params = nids.toArray(new String[0]);
		}
		Cursor cursor = db.execQ.findAll(tb_name, new String[]{"nid","bookname"}, condition, params, null, null, null);
		int count = cursor.getCount();
		if(count>0){
			while(cursor.moveToNext()){
				int nid = cursor.getInt(cursor.getColumnIndex("nid"));
				// Each row names only the first task with that bookInfo; later tasks sharing the
				// nid are not filled.
				for(int j=0;j<size;j++){
					if(downloadTaskModels.get(j).getBookInfo() == nid){
						downloadTaskModels.get(j).setBookName(cursor.getString(cursor.getColumnIndex("bookname")));
						break;
					}
				}
			}
		}
		cursor.close();
	}
	
	public void selectRadmonRecommend(ArrayList<RecommendBookInfo> books){
		// Takes rows whose recommend flag is 0, passing SQLite's RANDOM() and "5" as the final two
		// query arguments.
		Cursor cursor = db.execQ.findAll(tb_name, new String[]{},"recommend=?", new String[]{"0"}, null, "RANDOM()", "5");
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				RecommendBookInfo rcb = new RecommendBookInfo();
				rcb.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
				rcb.setBookname(cursor.getString(cursor.getColumnIndex("bookname")));
				rcb.setId(cursor.getInt(cursor.getColumnIndex("nid")));
				rcb.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
				rcb.setSize(cursor.getString(cursor.getColumnIndex("size")));
				rcb.setBookInfo(cursor.getString(cursor.getColumnIndex("bookInfo")));
				rcb.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				rcb.setSrc(cursor.getString(cursor.getColumnIndex("src")));
				rcb.setBookCover(cursor.getString(cursor.getColumnIndex("bookCover")));
				rcb.setHot(cursor.getInt(cursor.getColumnIndex("hot")));
				switch(cursor.getInt(cursor.getColumnIndex("downLoad"))){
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
		cursor.close();
	}
	
	
	/**
	 * Unlike the other nid lookups, fills every listed column except category, utime and
	 * recommend; returns null when the nid is absent.
	 */
	public RecommendBookInfo findBookVsNid(int nid){
		RecommendBookInfo rcb = null;
		Cursor cursor = db.execQ.find(tb_name, null, "nid=?", new String[]{""+nid}, null, null);
		if(cursor.getCount()>0){
			rcb = new RecommendBookInfo();
			cursor.moveToFirst();
			rcb.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
			rcb.setBookname(cursor.getString(cursor.getColumnIndex("bookname")));
			rcb.setId(cursor.getInt(cursor.getColumnIndex("nid")));
			rcb.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
			rcb.setSize(cursor.getString(cursor.getColumnIndex("size")));
			rcb.setBookInfo(cursor.getString(cursor.getColumnIndex("bookInfo")));
			rcb.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			rcb.setSrc(cursor.getString(cursor.getColumnIndex("src")));
			rcb.setBookCover(cursor.getString(cursor.getColumnIndex("bookCover")));
			rcb.setHot(cursor.getInt(cursor.getColumnIndex("hot")));
			switch(cursor.getInt(cursor.getColumnIndex("downLoad"))){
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
		}
		cursor.close();
		return rcb;
	}
}
