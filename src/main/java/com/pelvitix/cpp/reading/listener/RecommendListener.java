/*
 * Callback for a recommend request: failure, ready to download, or out of coin.
 */
package com.pelvitix.cpp.reading.listener;

public interface RecommendListener {
    void requestFailed();
    void ready2download();
    void noMoreCoin();
}
