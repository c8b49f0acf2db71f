/*
 * Public-field record of a saved book, where nid, bookmark and progress start at 0.
 */
package com.pelvitix.cpp.reading.model;

public class BookInfo {
	public int id;
	public String bookname;
	public int nid = 0;
	public String cover;
	public int bookmark = 0;
	public int progress = 0;
}
