/*
 * Callback for the outcome of a book recommend request: success or failure.
 */
package com.pelvitix.cpp.reading.listener;

public interface BookRecommendListener {

    void requestSuccess();
    void requestFailed();
}
