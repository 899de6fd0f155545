/*
 * Receives retry callbacks from the HTTP retry processor and forwards each one to AnalyticsService
 * as a SendRetry work intent that carries the HttpRetry object. When analytics is disabled in
 * configuration, the retry is cancelled instead, so nothing is rescheduled.
 */
package com.renratro.passwordvault.analytics;

import android.content.Context;
import android.content.Intent;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.ClassConfiguration;
import com.renratro.android.lib.common.configuration.TypedConfiguration;
import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryProcessor;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

/**
 * Analytics send retry processor.
 */
public class AnalyticsRetryHandler implements HttpRetryProcessor
{
	private final Logger logger = LoggerFactory.getLogger(AnalyticsRetryHandler.class);

	@Override
	public void process(HttpRetry httpRetry)
	{
		// EnableAnalytics defaults to false when the key is absent, so a missing setting also
		// cancels the retry.
		if (!TypedConfiguration.getInstance().get("EnableAnalytics", Boolean.class, false))
		{
			httpRetry.cancel();
		}
		else
		{
			/* No matter what, try to process the error. */
			try
			{
				Context context = (Context) AppConfiguration.getInstance().get("AppContext");
				// The service class is resolved through ClassConfiguration. The action and extra
				// key below must match the strings that AnalyticsService.onHandleWork compares
				// against.
				Class clazz = ClassConfiguration.getInstance().lookupClass("AnalyticsService");

				/* Build the intent */
				Intent pushIntent = new Intent(context, clazz);
				pushIntent.setAction("com.renratro.android.lib.analytics.intent.analytics.action.SendRetry");
				pushIntent.putExtra("com.renratro.android.lib.analytics.intent.analytics.extra.HttpRetry", httpRetry);

				/* Hand the retry to the analytics service */
				AnalyticsService.enqueueIntent(pushIntent);
			}
			catch (Exception ex)
			{
				// Any failure here (context, class lookup or enqueue) is logged and swallowed; the
				// retry is then neither cancelled nor rescheduled.
				logger.error("Unable to start Retry Service.", ex);
			}
		}
	}
}
