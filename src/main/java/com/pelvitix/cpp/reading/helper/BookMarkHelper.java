/*
 * Forwards bookmark reads and writes to BookMarkDb, creating a new one for each static call, so
 * this class keeps no state. getAllBooks fills the caller's list instead of returning one, and the
 * two find methods look up a book by id or by nid.
 */
package com.pelvitix.cpp.reading.helper;

import com.pelvitix.cpp.reading.db.BookMarkDb;
import com.pelvitix.cpp.reading.model.BookInfo;

import java.util.ArrayList;

public class BookMarkHelper {

    public static void getAllBooks(ArrayList<BookInfo> books){
        BookMarkDb bm =  new BookMarkDb();
        bm.getAllBookInfo(books);
    }

    public static void saveBook(BookInfo book){
        BookMarkDb bm = new BookMarkDb();
        bm.insert(book);
    }

    public static int countBook(){
        BookMarkDb bm = new BookMarkDb();
        return bm.findCountBook();
    }

    public static BookInfo findBookById(int id){
        BookMarkDb bm = new BookMarkDb();
        return bm.getBookInfo(id);
    }

    public static void updateMarks(int id,String mark ,int progress){
        new BookMarkDb().updateMark(id,mark,progress);
    }

    public static BookInfo findBookByIdByNid(int nid){
        BookMarkDb bm = new BookMarkDb();
        return bm.getBookInfoByNid(nid);
    }
}
