/*
 * Declares an empty class with no fields or methods.
 */
package com.pelvitix.cpp.reading.adapter;

public class TaskAdapter {

}
