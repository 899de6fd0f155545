/*
 * Runs analytics uploads on a JobIntentService worker. Callers enqueue either a bare Send action
 * or a SendRetry intent carrying an HttpRetry. Both enqueue methods use the application context
 * from AppConfiguration and the same job id. onHandleWork does nothing until a distinct id exists
 * and analytics is enabled, then sends in batches or all at once depending on AnalyticsBatchSize.
 */
package com.renratro.passwordvault.analytics;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.renratro.android.lib.analytics.AnalyticsManager;
import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.TypedConfiguration;
import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.VaultSettings;

/**
 * Wrapper to make a background service for processing analytic events.
 */
public class AnalyticsService extends JobIntentService
{
	private static final Logger logger = LoggerFactory.getLogger("AnalyticsService");

	/**
	 * Enqueues incoming Intent Actions to be processed.
	 */
	public static void enqueueAction(String action)
	{
		Context context = (Context) AppConfiguration.getInstance().get("AppContext");
		Intent intent = new Intent(context, AnalyticsService.class);
		intent.setAction(action);
		// JobIntentService requires the same job id for every enqueue to a given service class, so
		// both enqueue methods must keep using 40.
		JobIntentService.enqueueWork(context, AnalyticsService.class, 40, intent);
	}

	/**
	 * Enqueues incoming Intents to be processed.
	 */
	public static void enqueueIntent(Intent intent)
	{
		Context context = (Context) AppConfiguration.getInstance().get("AppContext");
		JobIntentService.enqueueWork(context, AnalyticsService.class, 40, intent);
	}

	@Override
	protected void onHandleWork(Intent intent)
	{
		// With no distinct id yet, the intent is dropped without any send being attempted.
		if (TextUtils.isEmpty(VaultSettings.distinctId.get()))
		{
			// No distinct id yet, so do not send events
		}
		else if (TypedConfiguration.getInstance().get("EnableAnalytics", Boolean.class, false))
		{
			logger.debug("Analytics... Starting Analytics Service.");
			// Intents with any other action, or a null action, match neither branch and are
			// ignored.
			if ("com.renratro.android.lib.analytics.intent.analytics.action.SendRetry".equals(intent.getAction()))
			{
				// If a retry is required. retry the send again.
				HttpRetry retry = (HttpRetry) intent.getSerializableExtra("com.renratro.android.lib.analytics.intent.analytics.extra.HttpRetry");
				try
				{
					retrySendBatch(retry);
				}
				catch (Exception e)
				{
					logger.error("Analytics... Failed to send event retry.", e);
				}
			}
			else if ("com.renratro.android.lib.analytics.intent.analytics.action.Send".equals(intent.getAction()))
			{
				// A batch size above 0 selects sendBatched; 0 or a missing key selects sendAll.
				// retrySendBatch repeats the same rule.
				if (TypedConfiguration.getInstance().get("AnalyticsBatchSize", Long.class, 0L) > 0)
				{
					try
					{
						AnalyticsManager.getInstance().sendBatched();
					}
					catch (Exception e)
					{
						logger.error("Analytics... Failed to send events.", e);
					}
				}
				else
				{
					try
					{
						AnalyticsManager.getInstance().sendAll();
					}
					catch (Exception e)
					{
						logger.error("Analytics... Failed to send events.", e);
					}
				}
			}
		}
	}

	/**
	 * If there are service failures it reschedules the service retry job to re-run
	 */
	private void retrySendBatch(HttpRetry httpRetry)
	{
		// On success the retry is cancelled so it stops firing. On failure it is rescheduled while
		// shouldRetry allows, otherwise cancelled, and the error is rethrown wrapped in a
		// RuntimeException for onHandleWork to log.
		logger.debug("Analytics... Retrying events batch");
		try
		{
			if (TypedConfiguration.getInstance().get("AnalyticsBatchSize", Long.class, 0L) > 0)
			{
				AnalyticsManager.getInstance().sendBatched();
			}
			else
			{
				AnalyticsManager.getInstance().sendAll();
			}
			httpRetry.cancel();
		}
		catch (Exception e)
		{
			if (httpRetry.shouldRetry())
			{
				httpRetry.reschedule();
			}
			else
			{
				httpRetry.cancel();
			}
			// The retry state is settled before rethrowing, so the caller only logs and does not
			// touch the HttpRetry again.
			throw new RuntimeException(e);
		}
	}
}
