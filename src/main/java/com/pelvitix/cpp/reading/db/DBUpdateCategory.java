/*
 * Upgrade SQL: adds an integer category column to Recommend, set to 0.
 */
package com.pelvitix.cpp.reading.db;

public class DBUpdateCategory {
	public static final String[] updateSecter={
		"ALTER table Recommend add category INTEGER",
		"update Recommend set category=0"
	};
}
