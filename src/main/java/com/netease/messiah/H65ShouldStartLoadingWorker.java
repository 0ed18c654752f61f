/*
 * Runs the native load check for one URL, stores the answer in the caller's one-element array,
 * then counts down the latch, so the waiting caller reads an answer that has already been written.
 */
package com.netease.messiah;

import java.util.concurrent.CountDownLatch;

class H65ShouldStartLoadingWorker implements Runnable {
    private final int mViewTag;
    private final String mUrlString;
    private CountDownLatch mLatch;
    private boolean[] mResult;

    H65ShouldStartLoadingWorker(CountDownLatch latch, boolean[] result, int viewTag, String urlString) {
        mLatch = latch;
        mResult = result;
        mViewTag = viewTag;
        mUrlString = urlString;
    }

    @Override
    public void run() {
        mResult[0] = H65MessiahWebView._shouldStartLoading(mViewTag, mUrlString);
        mLatch.countDown();
    }
}
