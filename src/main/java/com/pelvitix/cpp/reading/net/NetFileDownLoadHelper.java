package com.pelvitix.cpp.reading.net;

import com.pelvitix.cpp.reading.until.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件下载
 */
public class NetFileDownLoadHelper extends Thread {
	String urlStr = "";
	URL url = null;
	int fileSize = 0;// 文件大小
	String fileName = "";// 文件名
	int bufferSize = 512;
	URLConnection conn = null;
	File file = null;
	String path = "";
	boolean showFlag = true;// 是否显示文件

	// 文件类型 书籍封面
	public enum Type {
		book, cover;
	}

	/**
	 * cancel a download if isCancel is TRUE;
	 */
	boolean isCancel = false;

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

	/**
	 * 文件下载 变量初始化
	 * @param url 下载文件的网络地址
	 * @param fileName 文件名
	 * @param type 文件类型
	 */
	public NetFileDownLoadHelper(String url, String fileName, Type type) {
		if (fileName != null && !fileName.equals("")) {
			this.fileName = fileName;
		}

		// The relative path is picked by file type; a book goes in the books folder and any other
		// type in the covers folder.
		this.path = type == Type.book ? "sdcard/loveReading/books/"
				: "sdcard/loveReading/covers/";
		this.urlStr = url;
	}

	public void setShowFlag(boolean showFlag) {
		this.showFlag = showFlag;
	}

	@Override
	public void run() {
		// With no file name given, the last URL path segment is used as the name.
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
			// The size already on disk is the resume offset; an empty or new file means the
			// download starts from 0.
			startPosition = getFileLocalSize(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			url = new URL(urlStr);
			conn = url.openConnection();
			// The first connection is used only to read the content length; -1 means the length is
			// unknown, and then no bytes are fetched.
			endPosition = fileSize = conn.getContentLength();
			((HttpURLConnection) conn).disconnect();
			conn = null;
			sleep(1000);
			downLoadFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void downLoadFile() {
		byte[] buf = new byte[bufferSize];

		// Nothing is fetched when the local file is already at least as large as the server file.
		if (startPosition < endPosition) {
			RandomAccessFile fos = null;
			BufferedInputStream bis = null;
			try {
				conn = url.openConnection();
				conn.setAllowUserInteraction(true);

				conn.setRequestProperty("Range", "bytes=" + startPosition + "-"
						+ endPosition);

				// curPosition counts the bytes on disk, so the loop runs until all endPosition
				// bytes are there.
				curPosition = startPosition;
				fos = new RandomAccessFile(file, "rw");
				fos.seek(startPosition);

				conn.connect();
				bis = new BufferedInputStream(
						conn.getInputStream());
				while (curPosition < endPosition && !isCancel) {
					int len = bis.read(buf, 0, bufferSize);
					if (len == -1) {
						break;
					}
					fos.write(buf, 0, len);

					curPosition = curPosition + len;
					if (curPosition > endPosition) {
						// Counts only the bytes up to endPosition. For example, with end 1000, cur
						// 1100 and len 512, it adds 512 - 100 = 412.
						downloadSize += len - (curPosition - endPosition);
					} else {
						downloadSize += len;
					}

				}

				// This is set even when the loop stopped on cancel or end of stream.
				isFinished = true;
				bis.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				Utils.close(bis);
				Utils.close(fos);
			}
		}
	}

	/**
	 * available() is used here as the file length.
	 */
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

}
