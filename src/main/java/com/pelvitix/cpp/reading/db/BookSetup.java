/*
 * Stores the reader's display settings (font size, row spacing and column spacing) in the
 * BookSetup table. Values are written as strings by id and read back as ints from the first row.
 */
package com.pelvitix.cpp.reading.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvitix.cpp.reading.model.SetupInfo;
import com.pelvitix.cpp.reading.view.ReadingApplication;

public class BookSetup {
	public static final String FIELD_ID="id";
	public static final String FONT_SIZE="fontsize";
	public static final String ROW_SPACE="rowspace";
	public static final String COLUMN_SPACE="columnspace";
	public static final String tb_name = "BookSetup";

	DBOpenHelper db = ReadingApplication.dbHelper;

	/**
	 * Changes only the row with the given id; an id with no row changes nothing.
	 */
	public void updateSetup(int id,String fontsize,String rowspace,String columnspace){
		String where=FIELD_ID+"=?";
		String[] whereValue=new String[1];
		whereValue[0]=Integer.toString(id);
		ContentValues cv=new ContentValues();
		cv.put(FONT_SIZE, fontsize);
		cv.put(ROW_SPACE, rowspace);
		cv.put(COLUMN_SPACE, columnspace);
		db.execQ.update(tb_name, cv, where, whereValue);
	}
	public SetupInfo getSetupInfo(){
		SetupInfo set_info=new SetupInfo();
		
		// No condition is given, so the settings come from the first row; the table needs at least
		// one row or the column reads throw.
		Cursor cur=db.execQ.find(tb_name, null, null,null, null, null);
		cur.moveToPosition(0);
		set_info.id=cur.getInt(cur.getColumnIndex(FIELD_ID));
		set_info.fontsize=cur.getInt(cur.getColumnIndex(FONT_SIZE));
		set_info.rowspace=cur.getInt(cur.getColumnIndex(ROW_SPACE));
		set_info.columnspace=cur.getInt(cur.getColumnIndex(COLUMN_SPACE));
		cur.close();
		// Also closes the shared helper's database; later calls reopen it through
		// getReadableDatabase.
		db.close();
		return set_info;
	}
}
