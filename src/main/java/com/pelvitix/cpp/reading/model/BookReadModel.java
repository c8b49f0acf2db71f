/*
 * Holds the page layout and reading position of a text reader: screen size, margins, font and line
 * spacing, colours, charset, the current buffer window and page flags. The constructor derives the
 * visible area and line count once from the defaults. The setters only store values and recompute
 * nothing, so a caller that changes font size, margins or spacing must also set the visible sizes
 * and the line count.
 */
package com.pelvitix.cpp.reading.model;

import android.graphics.Color;

public class BookReadModel {
	private int pagerCounts = 0; // 当前位置 第几页;
	private int m_mbBufLen = 0; // 缓存所读数据的长度;
	private int m_mbBufBegin = 0;
	private int m_mbBufEnd = 0;
	private String m_strCharsetName = "GBK";
	private int m_fontSize = 60;
	private int m_textColor = Color.BLACK;
	private int m_backColor = Color.WHITE;
	private boolean m_islastPage;
	private boolean m_isfirstPage;
	private int marginWidth = 100;
	private int marginHeight = 100;
	private int b_FontSize = 32;// 章节标题字体大小
	private int spaceSize = 20;//	行间距
	
	private int curProgress = 0; // 阅读进度 阅读到第几章节
	

	private String fileName = "";
	private int mWidth;
	private int mHeight;
	private float mVisibleWidth;// 有效屏幕
	private float mVisibleHeight;
	private int mLineCount;// 可以显示的行数

	/**
	 * Uses the field defaults (margins 100, font 60, spacing 20), because field initialisers run
	 * before this body.
	 */
	public BookReadModel(int w, int h) {
		mWidth = w;
		mHeight = h;
		mVisibleWidth = mWidth - marginWidth * 2;
		mVisibleHeight = mHeight - marginHeight * 2;
		// Example: a 1080 by 1920 screen gives a visible area of 880 by 1720, a line height of 60
		// + 20 = 80, and 1720 / 80 = 21.5, truncated to 21 lines.
		int lineHeight = m_fontSize + spaceSize;
		// The cast truncates toward zero and drops a partial last line, and a height of at most
		// twice the margin gives a count of zero or less.
		mLineCount = (int) (mVisibleHeight / lineHeight); // 可显示的行数
	}
	
	public float getmVisibleHeight() {
		return mVisibleHeight;
	}

	public float getmVisibleWidth() {
		return mVisibleWidth;
	}

	public int getB_FontSize() {
		return b_FontSize;
	}

	public int getCurProgress() {
		return curProgress;
	}

	public int getM_backColor() {
		return m_backColor;
	}

	public int getM_fontSize() {
		return m_fontSize;
	}

	public int getM_mbBufBegin() {
		return m_mbBufBegin;
	}

	public int getM_mbBufEnd() {
		return m_mbBufEnd;
	}

	public int getM_mbBufLen() {
		return m_mbBufLen;
	}

	public int getM_textColor() {
		return m_textColor;
	}

	public int getMarginHeight() {
		return marginHeight;
	}

	public int getMarginWidth() {
		return marginWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	/**
	 * Boxes the primitive flag, which is false until setM_islastPage is called, and getIsfirstPage
	 * works the same way.
	 */
	public Boolean getIslastPage() {
		return m_islastPage;
	}

	public Boolean getIsfirstPage() {
		return m_isfirstPage;
	}

	public int getmLineCount() {
		return mLineCount;
	}

	public int getmWidth() {
		return mWidth;
	}
	
	public int getSpaceSize() {
		return spaceSize;
	}

	public String getFileName() {
		return fileName;
	}

	public String getM_strCharsetName() {
		return m_strCharsetName;
	}

	public void setCurProgress(int curProgress) {
		this.curProgress = curProgress;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setM_backColor(int m_backColor) {
		this.m_backColor = m_backColor;
	}

	/**
	 * Stores the size only, so mLineCount keeps the value derived from the old size.
	 */
	public void setM_fontSize(int m_fontSize) {
		this.m_fontSize = m_fontSize;
	}

	public void setM_isfirstPage(boolean m_isfirstPage) {
		this.m_isfirstPage = m_isfirstPage;
	}

	public void setM_islastPage(boolean m_islastPage) {
		this.m_islastPage = m_islastPage;
	}

	public void setM_mbBufBegin(int m_mbBufBegin) {
		this.m_mbBufBegin = m_mbBufBegin;
	}

	public void setM_mbBufEnd(int m_mbBufEnd) {
		this.m_mbBufEnd = m_mbBufEnd;
	}

	public void setM_mbBufLen(int m_mbBufLen) {
		this.m_mbBufLen = m_mbBufLen;
	}

	public void setM_strCharsetName(String m_strCharsetName) {
		this.m_strCharsetName = m_strCharsetName;
	}

	public void setM_textColor(int m_textColor) {
		this.m_textColor = m_textColor;
	}

	public void setMarginHeight(int marginHeight) {
		this.marginHeight = marginHeight;
	}

	public void setMarginWidth(int marginWidth) {
		this.marginWidth = marginWidth;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public void setmLineCount(int mLineCount) {
		this.mLineCount = mLineCount;
	}

	public void setmVisibleHeight(float mVisibleHeight) {
		this.mVisibleHeight = mVisibleHeight;
	}

	public void setmVisibleWidth(float mVisibleWidth) {
		this.mVisibleWidth = mVisibleWidth;
	}

	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}
	
	public void setSpaceSize(int spaceSize) {
		this.spaceSize = spaceSize;
	}

	public void setB_FontSize(int b_FontSize) {
		this.b_FontSize = b_FontSize;
	}

	public int getPagerCounts() {
		return pagerCounts;
	}

	/**
	 * The only way to change pagerCounts: it counts up from 0 and has no reset or setter.
	 */
	public void setPagerCountsPlus() {
		this.pagerCounts ++;
	}
}
