/*
 * Visitor that deletes the stored file of every retry whose processor name matches the given one,
 * ignoring case. It backs cancelAllForProcessor.
 */
package com.renratro.android.lib.common.http.retry;

import java.io.File;

class ProcessorRetryFileCleaner implements HttpRetryManager.RetryFileVisitor {
	final HttpRetryManager manager;
	final String processor;
	
	ProcessorRetryFileCleaner(HttpRetryManager manager, String processor) {
		this.manager = manager;
		this.processor = processor;
	}

	@Override
	public void visitRetry(File file, HttpRetry retry) {
		final HttpRetryStrategy strategy = retry.strategy;
		if (processor.equalsIgnoreCase(strategy.processor)) {
			file.delete();
		}
	}		
}
