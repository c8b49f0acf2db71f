/*
 * Declares a public class with no fields or methods.
 */
package com.pelvitix.cpp.reading.helper;

public class ScoreHelper {

}
