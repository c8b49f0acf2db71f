/*
 * Reads and writes the reader's font size and row and column spacing through the BookSetup store,
 * and works out how many lines fit on the screen. initBookSetup builds a BookReadModel from the
 * current screen width and height and only logs the resulting line count. It stores nothing.
 */
package com.pelvitix.cpp.reading.helper;

import android.util.Log;

import com.pelvitix.cpp.reading.db.BookSetup;
import com.pelvitix.cpp.reading.model.BookReadModel;
import com.pelvitix.cpp.reading.model.SetupInfo;
import com.pelvitix.cpp.reading.until.Utils;
import com.pelvitix.cpp.reading.view.ReadingApplication;

public class BookSetupHelper {

    public static void updateSetup(int id,String fontsize,String rowspace,String columnspace){
        BookSetup bookSetup = new BookSetup();
        bookSetup.updateSetup(id, fontsize, rowspace, columnspace);
    }

    public static SetupInfo getSetupInfo(){
        return new BookSetup().getSetupInfo();
    }

    public static void initBookSetup(){
        int height = Utils.getScreenHeight(ReadingApplication.sContext);
        int width = Utils.getScreenWidth(ReadingApplication.sContext);
        BookReadModel bookReadModel = new BookReadModel(width,height);
        int lines = bookReadModel.getmLineCount();
        Log.e("Lines:::::",""+lines);
    }
}
