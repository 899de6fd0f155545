/*
 * Static helpers that start and stop the service class registered under "HttpRetryService", plus
 * the jitter used for backoff.
 */
package com.renratro.android.lib.common.http.retry;

import android.content.Context;
import android.content.Intent;

import com.renratro.android.lib.common.configuration.ClassRegistry;
import com.renratro.android.lib.common.util.PendingIntentUtils;

import java.util.Random;

/**
 * This class is used to start and stop the HttpRetryService.
 */
public class HttpRetryServiceControl {
	public static long randomize(long duration, double factor) {
		Random random = new Random();
		// The spread is 2 * factor, so trial lies in [1 - factor, 1 + factor). Example: factor 0.5
		// and duration 2000 give 1000 up to just under 3000.
		double multiplier = (factor + 1) - (1 - factor);
		double trial = (random.nextDouble() * multiplier) + (1 - factor);
		return (long) (trial * duration);
	}

	public static void stop(final Context context) {
		Class<?> serviceClass = ClassRegistry.getInstance().getServiceClass("HttpRetryService");
		Intent intent = new Intent(context, serviceClass);
		// Uses the same request code as scheduleNextRun, so any pending alarm is cancelled before
		// the service stops.
		PendingIntentUtils.cancelPendingIntent(context, intent, "HttpRetryService".hashCode());
		context.stopService(intent);
	}

	public static void start(final Context context) {
		Class<?> serviceClass = ClassRegistry.getInstance().getServiceClass("HttpRetryService");
		Intent intent = new Intent(context, serviceClass);
		context.startService(intent);
	}
}
