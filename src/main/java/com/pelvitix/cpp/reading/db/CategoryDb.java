/*
 * Keeps the list of book categories in the Category table. Reading puts a fixed recommended entry
 * (id 0, count 1000) ahead of the stored rows. Saving inserts only categories whose id is not yet
 * stored as nid, stamped with today's date.
 */
package com.pelvitix.cpp.reading.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.pelvitix.cpp.reading.model.CategoryModel;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;

public class CategoryDb {

    public static String tb_name = "Category";

    DBOpenHelper db = ReadingApplication.dbHelper;

    public void findAllCategory(ArrayList<CategoryModel> cag) {
        CategoryModel cg0 = new CategoryModel();
        cg0.setId(0);
        cg0.setName("推荐");
        cg0.setCount(1000);
        cag.add(cg0);
        Cursor cur = db.execQ.findAll(tb_name, null, null, null, null, null, null);
        int count = cur.getCount();
        if (count > 0) {
            // The cursor starts before the first row, so moveToNext reads every row.
            while (cur.moveToNext()) {
                CategoryModel cm = new CategoryModel();
                // The model id is filled from the nid column, matching how saveCategory stores it.
                cm.setId(cur.getInt(cur.getColumnIndex("nid")));
                cm.setName(cur.getString(cur.getColumnIndex("name")));
                cm.setCount(cur.getInt(cur.getColumnIndex("count")));
                cag.add(cm);
            }
        }
        cur.close();
    }

    public Boolean findCategoryExistsByNid(int id) {
        ArrayList<CategoryModel> list = new ArrayList<CategoryModel>();
        // Only the row count is used.
        Cursor cur = db.execQ.find(tb_name, new String[]{"id", "name"}, "nid=?", new String[]{"" + id}, null, null);
        int count = cur.getCount();
        cur.close();

        return count > 0;
    }

    public void saveCategory(ArrayList<CategoryModel> cms) {
        for (CategoryModel tc : cms) {
            // Each check is its own query, and each insert runs before the next item is checked,
            // so a repeated id later in the same list is skipped as well.
            if (!findCategoryExistsByNid(tc.getId())) {
                ContentValues cv = new ContentValues();
                cv.put("nid", tc.getId());
                cv.put("name", tc.getName());
                cv.put("count", tc.getCount());
                cv.put("ctime", db.getDate());
                Log.e("cv", cv.toString());
                db.execQ.insert(tb_name, cv);
            }
        }
    }

}
