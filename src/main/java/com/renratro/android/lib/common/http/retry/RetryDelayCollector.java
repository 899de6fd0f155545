/*
 * Visitor that keeps the shortest wait over all scheduled retries in a shared AtomicLong.
 * computeDelay already folds in the current minimum, so a plain set is enough.
 */
package com.renratro.android.lib.common.http.retry;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

class RetryDelayCollector implements HttpRetryManager.RetryFileVisitor {
	final HttpRetryService service;
	final AtomicLong minDelay;

	RetryDelayCollector(HttpRetryService service, AtomicLong minDelay) {
		this.service = service;
		this.minDelay = minDelay;
	}

	@Override
	public void visitRetry(File file, HttpRetry retry) {
		final Long delay = service.computeDelay(retry, minDelay.get());
		if (delay != null) {
			minDelay.set(delay);
		}
	}
}
