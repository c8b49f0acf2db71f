/*
 * Holds one book download's name, URL, time text, progress and two-state finish flag as plain
 * get/set fields. Progress starts at 0, but state stays null until setState is called, so readers
 * must handle null.
 */
package com.pelvitix.cpp.reading.model;

public class BookDownloadModel {
	public enum BookDownloadState {
		unfinish, finish
	}

	private int progress = 0;
	private String bookName;
	private String time;
	private String url;
	private BookDownloadState state;

	public int getProgress() {
		return progress;
	}

	public String getBookName() {
		return bookName;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public BookDownloadState getState() {
		return state;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setState(BookDownloadState state) {
		this.state = state;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
