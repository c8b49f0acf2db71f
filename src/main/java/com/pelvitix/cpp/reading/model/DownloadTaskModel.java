/*
 * Holds one download task's book number, progress, name, time text and three-way state as get/set
 * fields.
 */
package com.pelvitix.cpp.reading.model;

public class DownloadTaskModel {
	public enum downloadState {
		finish, unFinish, reDownload
	}

	private int progress;
	private int bookInfo;
	private String bookName;
	private String time;
	private downloadState state;

	/**
	 * Starts at zero progress with an empty name and time, and state stays null until setState.
	 */
	public DownloadTaskModel() {
		bookInfo = 0;
		progress = 0;
		bookName = "";

		time = "";
	}

	/**
	 * bookName is set to empty rather than taken from a parameter, so call setBookName to give it
	 * one.
	 */
	public DownloadTaskModel(int bookInfo, int progress, downloadState state,
			String time) {
		this.bookName = "";
		this.bookInfo = bookInfo;
		this.progress = progress;
		this.state = state;
		this.time = time;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookName() {
		return this.bookName;
	}

	public downloadState getState() {
		return state;
	}

	public void setBookInfo(int bookInfo) {
		this.bookInfo = bookInfo;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setState(downloadState state) {
		this.state = state;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getProgress() {
		return progress;
	}

	public int getBookInfo() {
		return bookInfo;
	}

	public String getTime() {
		return time;
	}
}
