/*
 * Loads the stored categories from CategoryDb and either returns them or turns each one into a
 * TextView. Each view shows the category name, uses the category id as its view id and has 10 px
 * padding on every side. All four overloads fill the same instance field, so calls on one instance
 * share its contents. The RelativeLayout and LinearLayout versions add the views in list order.
 */
package com.pelvitix.cpp.reading.helper;

import com.google.android.material.tabs.TabLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvitix.cpp.reading.db.CategoryDb;
import com.pelvitix.cpp.reading.model.CategoryModel;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;

public class SetCategoryHelper {

    ArrayList<CategoryModel> cag = new ArrayList<CategoryModel>();

    public void setCategory(RelativeLayout relativeLayout){
        new CategoryDb().findAllCategory(cag);
        for (CategoryModel cm : cag){
            TextView tx = new TextView(ReadingApplication.sContext);
            tx.setText(cm.getName());
            tx.setId(cm.getId());
            tx.setPadding(10,10,10,10);
            relativeLayout.addView(tx);
        }
    }

    public void setCategory(LinearLayout layout){
        new CategoryDb().findAllCategory(cag);
        for (CategoryModel cm : cag){
            TextView tx = new TextView(ReadingApplication.sContext);
            tx.setText(cm.getName());
            tx.setId(cm.getId());
            tx.setPadding(10,10,10,10);
            layout.addView(tx);
        }
    }

    public void setCategory(TabLayout tabLayout){
        new CategoryDb().findAllCategory(cag);
        for (CategoryModel cm : cag){
            TextView tx = new TextView(ReadingApplication.sContext);
            tx.setText(cm.getName());
            tx.setId(cm.getId());
            tx.setPadding(10,10,10,10);

        }
    }

    /**
     * Returns the shared field itself rather than a copy.
     */
    public ArrayList<CategoryModel> setCategory(){
        new CategoryDb().findAllCategory(cag);
        return cag;
    }

}
