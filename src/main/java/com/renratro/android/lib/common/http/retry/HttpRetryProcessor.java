package com.renratro.android.lib.common.http.retry;

/**
 * Interface to implement for implementations using the HTTP retry mechanism.
 */
public interface HttpRetryProcessor {
	/**
	 * Runs on the service worker thread; the retry arrives already saved as unscheduled.
	 */
	void process(HttpRetry retry);
}
