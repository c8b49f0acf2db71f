package com.pelvitix.cpp.reading.net;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.pelvitix.cpp.reading.helper.BookMarkHelper;
import com.pelvitix.cpp.reading.helper.DownloadTaskHelper;
import com.pelvitix.cpp.reading.helper.NovelListHelper;
import com.pelvitix.cpp.reading.helper.TaskHelper;
import com.pelvitix.cpp.reading.model.BookInfo;
import com.pelvitix.cpp.reading.model.DownloadTaskModel;
import com.pelvitix.cpp.reading.model.Progress;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.model.TaskModel;
import com.pelvitix.cpp.reading.until.Utils;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 小说下载 线程
 */
public class NovelDownloadRunnable implements Runnable {
	String urlStr = "";
	URL url = null;

	HttpResponse response = null;
	HttpResponse response_test = null;

	int fileSize = 0;
	String fileName = "";
	int bufferSize = 512;
	URLConnection conn = null;
	File file = null;
	String path = "";

	volatile boolean isCancel = false;

	/**
	 * TRUE:download finished FALSE:download not finished
	 */
	boolean isFinished = false;

	/**
	 * file downloaded in local
	 */
	int startPosition = 0;
	/**
	 * file size in server
	 */
	int endPosition = 0;

	/**
	 * current position when reading data from server
	 */
	int curPosition = 0;

	/**
	 * the size has been downloaded
	 */
	int downloadSize = 0;

	public RecommendBookInfo rb;// 需要下载的文件信息

	/**
	 * 传入 书籍id
	 * 
	 * @param nid
	 */
	public NovelDownloadRunnable(int nid) {
		// The book is looked up by nid; initData then reads its id and src, so the lookup must
		// find a book.
		rb = NovelListHelper.getBookByNid(nid);
		initData();
	}

	public NovelDownloadRunnable(RecommendBookInfo rb) {
		this.rb = rb;
		initData();
	}

	private void initData() {

		// Books are stored as <book id>.txt, so the name check in run() never falls back to the
		// URL.
		fileName = rb.getId() + ".txt";
		path = "sdcard/loveReading/books/";

		urlStr = rb.getSrc();
	}

	Thread progressThread = null;

	@Override
	public void run() {
		if (fileName == null || fileName.equals("")) {
			int fileNameStart = urlStr.lastIndexOf("/");
			fileName = urlStr.substring(fileNameStart + 1);
		}
		File tmpFile = new File(path);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}

		file = new File(path + fileName);

		try {
			startPosition = getFileLocalSize(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("startPosition:", startPosition + "");
		try {
			url = new URL(urlStr);
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlStr);
			// A full GET is sent just to read the length, then its connection is shut; the cast
			// truncates lengths above int range.
			response_test = httpclient.execute(request);
			endPosition = fileSize = (int) (response_test.getEntity()
					.getContentLength());
			httpclient.getConnectionManager().shutdown();
			Log.e("endPosion", endPosition + "::::::");
			response_test = null;
			downLoadFile();
			if (isFinished()) { // 下载完成 发送通知
				progressThread = null;
				noticeDownload(rb.getId());
				storeAge(rb.getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void downLoadFile() {
		byte[] buf = new byte[bufferSize];
		// An exception reopens the connection from the same startPosition a second later, up to
		// three tries in all and not after a cancel, so bytes already written are requested again.
		if (startPosition < endPosition) {
			// 出现异常时重新连接下载
			for (int tries = 0; tries < 3 && !isCancel; tries++) {
				RandomAccessFile fos = null;
				BufferedInputStream bis = null;
				try {
					conn = url.openConnection();

					conn.setAllowUserInteraction(true);

					conn.setRequestProperty("Range", "bytes=" + startPosition
							+ "-" + endPosition);

					curPosition = startPosition + 1;
					fos = new RandomAccessFile(file, "rw");
					fos.seek(startPosition);

					conn.connect();

					bis = new BufferedInputStream(
							conn.getInputStream());
					while (curPosition <= endPosition && !isCancel) {
						int len = bis.read(buf, 0, bufferSize);
						if (len == -1) {
							break;
						}
						fos.write(buf, 0, len);

						curPosition = curPosition + len;
						if (curPosition > endPosition) {
							downloadSize += len - (curPosition - endPosition)
									+ 1;
						} else {
							downloadSize += len;
						}
						// Percent of the server size held on disk, bytes from an earlier run
						// included; fileSize is more than startPosition here, so it is positive.
						rb.setProgress((curPosition - 1) * 100 / fileSize);
						// 每秒广播一次下载进度
						if (progressThread == null) {
							progressThread = new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										while (!isFinished() && !isCancel) {
											Intent intent = new Intent();
											intent.putExtra("download_key", 61442);
											intent.putExtra("progress", new Progress(rb.getId(), rb.getProgress()));
											ReadingApplication.sendDonwnloadInfoBroadCast(intent);
											Thread.sleep(1000);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							});
							progressThread.start();
						}
					}
					// Finished only once every byte up to endPosition has come.
					isFinished = curPosition > endPosition;
					bis.close();
					fos.close();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					Utils.close(bis);
					Utils.close(fos);
					SystemClock.sleep(1000);
				}
			}
		} else if (endPosition > 0) {
			isFinished = true;
		}
	}

	// 通知下载结果
	private void noticeDownload(int id) {
		Intent intent = new Intent();
		intent.putExtra("download_key", 61443);
		intent.putExtra("nid", id);
		ReadingApplication.sendDonwnloadInfoBroadCast(intent);
	}

	/**
	 * Marks the task and the book as downloaded, counts one toward task 3, adds the book to the
	 * shelf, then deletes the download task.
	 */
	private void storeAge(int nid) {
		// 1. 更新数据库状态
		// 2. 更新完成任务量并且更新完成量
		// 3. 书架增加新增书籍
		// 4. 下载任务删除
		DownloadTaskHelper.setTaskSate(nid, DownloadTaskModel.downloadState.finish);
		NovelListHelper.setBookDownLoad(nid,
				RecommendBookInfo.downloadType.downloaded);

		TaskModel tm = new TaskModel();
		tm.setId(3);
		tm.setTimes(1);

		TaskHelper.updateTaskVsDailyFalse(tm);

		BookInfo bi = new BookInfo();
		bi.bookmark = 0;
		bi.bookname = rb.getBookname() + ".txt";
		// The cover name is the nid plus the suffix that Utils.parseSuffix returns for the cover
		// URL.
		bi.cover = nid + "." + Utils.parseSuffix(rb.getBookCover());
		bi.nid = nid;

		BookMarkHelper.saveBook(bi);

		DownloadTaskHelper.deleteDownloadTaskByNid(nid);
	}

	private int getFileLocalSize(File file) throws Exception {
		int size = 0;
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			size = fis.available();
			fis.close();
		} else {
			file.createNewFile();
		}
		return size;
	}

	public boolean isFinished() {
		return this.isFinished;
	}

	/**
	 * Stops the download after the block being read; what came stays on disk for a resume.
	 */
	public void cancel() {
		isCancel = true;
	}

}
