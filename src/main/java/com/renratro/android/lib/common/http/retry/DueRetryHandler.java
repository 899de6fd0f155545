/*
 * Visitor used in each service pass: every loaded retry that passes isDue is handed to the service
 * for processing.
 */
package com.renratro.android.lib.common.http.retry;

import java.io.File;

class DueRetryHandler implements HttpRetryManager.RetryFileVisitor {
	final HttpRetryService service;
	
	DueRetryHandler(HttpRetryService service) {
		this.service = service;
	}

	@Override
	public void visitRetry(File file, HttpRetry retry) {
		if (service.isDue(retry)) {
			service.processRetry(retry);
		}				
	}		
}
