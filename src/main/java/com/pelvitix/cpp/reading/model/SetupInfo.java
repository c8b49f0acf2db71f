package com.pelvitix.cpp.reading.model;

/**
 * Reading layout settings record.
 */
public class SetupInfo {
	public int id;
	public int rowspace;// 行距
	public int columnspace;//列距
	public int fontsize;//字体
}
