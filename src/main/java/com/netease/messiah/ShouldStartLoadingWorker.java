package com.netease.messiah;

import java.util.concurrent.CountDownLatch;

/**
 * Asks native code, on the UI thread, whether MessiahWebView may load a URL; the twin of
 * H65ShouldStartLoadingWorker.
 */
class ShouldStartLoadingWorker implements Runnable {
	private final int mTimestamp;
	private final String mUrlString;
	private CountDownLatch mLatch;
	/**
	 * A one-element array lets the waiting thread read the answer once the latch opens.
	 */
	private boolean[] mResult;

	ShouldStartLoadingWorker(CountDownLatch latch, boolean[] result, int timestamp, String urlString) {
		mLatch = latch;
		mResult = result;
		mTimestamp = timestamp;
		mUrlString = urlString;
	}

	@Override
	public void run() {
		mResult[0] = MessiahWebView._shouldStartLoading(mTimestamp, mUrlString);
		// Counted down after the result is written, so a thread released from await sees it.
		mLatch.countDown();
	}
}
