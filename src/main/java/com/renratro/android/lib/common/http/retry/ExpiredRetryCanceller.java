/*
 * Visitor that deletes the stored file of each retry past its maximum elapsed time and logs it.
 * The in-memory retry object is left unchanged.
 */
package com.renratro.android.lib.common.http.retry;

import java.io.File;

class ExpiredRetryCanceller implements HttpRetryManager.RetryFileVisitor {
	final HttpRetryService service;
	
	ExpiredRetryCanceller(HttpRetryService service) {
		this.service = service;
	}
	
	@Override
	public void visitRetry(File file, HttpRetry retry) {
		if (!retry.shouldRetry()) {
			HttpRetryStrategy strategy = retry.strategy;
			service.logger.info("HttpRetry... Cancelling expired retry[%s] for processor: %s", retry.retryId, strategy.processor);
			file.delete();
		}				
	}
}
