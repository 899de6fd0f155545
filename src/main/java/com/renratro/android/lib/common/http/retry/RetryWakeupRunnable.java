/*
 * Runnable that HttpRetryService posts on its main Handler for waits under 15 minutes, and that
 * restarts the service with the application context.
 */
package com.renratro.android.lib.common.http.retry;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration;

class RetryWakeupRunnable implements Runnable {
	final HttpRetryService service;
	
	RetryWakeupRunnable(HttpRetryService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Does nothing unless it is still the latest posted wakeup, so a superseded runnable
		// cannot start an extra pass.
		if (HttpRetryService.pendingRunnable != null && HttpRetryService.pendingRunnable.get() == RetryWakeupRunnable.this) {
			service.logger.info("HttpRetry... Scheduled handler has been triggered, restarting service");
			// Restart the service with the application context.
			Context cxt = (Context) AppConfiguration.getInstance().get("AppContext");
			HttpRetryServiceControl.start(cxt);
		}
	}
}
