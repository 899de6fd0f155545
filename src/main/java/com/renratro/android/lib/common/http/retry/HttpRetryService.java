/*
 * Background worker that makes one pass over the stored retries each time it is started. When
 * EnableHttpRetry is off it stops itself. Otherwise it deletes expired retries, hands due ones to
 * their registered processors, and arranges its next start. Each step lists and loads the files
 * afresh through HttpRetryManager.forEachRetry with its own visitor. A main-thread Handler covers
 * waits under 15 minutes and AlarmManager covers longer ones.
 */
package com.renratro.android.lib.common.http.retry;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.configuration.ClassRegistry;
import com.renratro.android.lib.common.persistence.filestore.ObjectFileStore;
import com.renratro.android.lib.common.persistence.filestore.StoreConfig;
import com.renratro.android.lib.common.util.SystemServiceUtils;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class HttpRetryService extends IntentService {
	// For holding a reference to the pending runnable for cancelling pending calls when
	// needed
	static WeakReference<Runnable> pendingRunnable;

	/**
	 * Handler bound to the main looper, so delayed runnables outlive a single onHandleIntent call
	 * on the worker thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	final Logger logger = LoggerFactory.getLogger(HttpRetryService.class);

	public HttpRetryService() {
		super(HttpRetryService.class.getSimpleName());
	}

	private Long findNextDelay() {
		final AtomicLong minDelay = new AtomicLong(Long.MAX_VALUE);
		final HttpRetryManager manager = HttpRetryManager.getInstance();
		// The collector lowers minDelay as it goes. If Long.MAX_VALUE is left unchanged, no retry
		// is scheduled.
		manager.forEachRetry(new RetryDelayCollector(this, minDelay));
		if (minDelay.get() == Long.MAX_VALUE) {
			return null;
		} else {
			// The wait is never shorter than 15 seconds. A due retry is reported as 0 and gives a
			// 15 second wait.
			return Math.max(minDelay.get(), TimeUnit.SECONDS.toMillis(15));
		}
	}

	private StoreConfig newRetryEntry() {
		StoreConfig entry = new StoreConfig();
		entry.directory = "httpretry";
		entry.prefix = HttpRetry.class.getSimpleName();
		return entry;
	}

	private void processDueRetries() {
		HttpRetryManager manager = HttpRetryManager.getInstance();
		manager.forEachRetry(new DueRetryHandler(this));
	}

	/**
	 * Process retries that should be handled now, cancel expired ones and reschedule.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		final boolean enabled = AppConfiguration2.getInstance().getValue("EnableHttpRetry", Boolean.class, Boolean.FALSE);
		if (!enabled) {
			// No retries can be processed when disabled. Just stop the service.
			logger.info("HttpRetry... Unscheduling HttpRetryService Service.");
			HttpRetryServiceControl.stop(this);
			return;
		}
		logger.info("HttpRetry... Starting HttpRetryService Service.");
		// Expired retries are removed first, so retries already past maxElapsedTime are not handed
		// to a processor in this pass.
		cancelExpiredRetries();
		processDueRetries();
		scheduleNextRun(this);
	}

	private void cancelExpiredRetries() {
		final HttpRetryManager manager = HttpRetryManager.getInstance();
		manager.forEachRetry(new ExpiredRetryCanceller(this));
	}

	final boolean isDue(final HttpRetry retry) {
		if (!retry.scheduled) {
			return false;
		}
		final long now = System.currentTimeMillis();
		final long delay;
		// A lastTime of 0 means no attempt has been made yet. The first run is due startDelay
		// after startTime, and later runs are due interval after lastTime.
		if (retry.lastTime == 0) {
			final HttpRetryStrategy strategy = retry.strategy;
			delay = strategy.startDelay + retry.startTime - now;
		} else {
			delay = (retry.interval + retry.lastTime) - now;
		}
		// Anything due within 15 seconds counts as due now. Example: 10 seconds remaining gives
		// 10000 <= 15000, so the retry is processed.
		return delay <= TimeUnit.SECONDS.toMillis(15);
	}

	final void processRetry(final HttpRetry retry) {
		final HttpRetryStrategy strategy = retry.strategy;
		final String processorId = strategy.processor;
		final HttpRetryProcessor processor = (HttpRetryProcessor) ClassRegistry.getInstance().getProcessor(processorId);
		// A retry whose processor is not registered is deleted, since nothing here can handle it.
		if (processor == null) {
			logger.info("HttpRetry... Processor[%s] is missing, cannot process %s", processorId, retry.retryId);
			HttpRetryManager.getInstance().removeRetry(retry);
			return;
		}
		// Mark as no longer scheduled before handing it to the processor.
		retry.scheduled = false;
		logger.info("HttpRetry... Processor[%s] will process %s", processorId, retry.retryId);
		// Persist the unscheduled state.
		StoreConfig config = newRetryEntry();
		config.id = retry.retryId;
		(new ObjectFileStore<HttpRetry>()).saveObject(config, retry);
		// Process
		processor.process(retry);
		logger.info("HttpRetry... Processor[%s] has processed %s", processorId, retry.retryId);
	}

	private void scheduleNextRun(Context context) {
		Long delay = findNextDelay();
		if (delay == null) {
			logger.info("HttpRetry... There are 0 retries to schedule.");
			return;
		} else if (logger.isInfoEnabled()) {
			// Provide some details
			double minutes = (delay / 1000d) / 60d;
			if (minutes < 1) {
				// Example: 45000 ms is 0.75 minutes and is logged as 45 seconds, while 120000 ms
				// is logged as 2.0 minutes.
				logger.info("HttpRetry... Scheduling next run in %d seconds (%d)", delay / 1000, delay);
			} else {
				logger.info("HttpRetry... Scheduling next run in %.1f minutes (%d)", minutes, delay);
			}
		}
		if (delay < 15 * 60 * 1000) {
			// Delays under 15 minutes are handled with a Handler.
			logger.info("HttpRetry... Scheduled delay is less than 15 minutes, starting Handler");
			// Cancel any pending handler
			if (pendingRunnable != null) {
				Runnable runnable = pendingRunnable.get();
				if (runnable != null) {
					// Only one Handler wakeup is kept, so the earlier runnable is removed before a
					// new one is posted.
					mainHandler.removeCallbacks(runnable);
					pendingRunnable = null;
				}
			}
			// Schedule new handler
			Runnable runnable = new RetryWakeupRunnable(this);
			mainHandler.postDelayed(runnable, delay);
			pendingRunnable = new WeakReference<Runnable>(runnable);
		} else {
			logger.info("HttpRetry... Scheduled delay will be handled by the AlarmManager");
			Class<?> serviceClass = ClassRegistry.getInstance().getServiceClass("HttpRetryService");
			Intent intent = new Intent(context, serviceClass);
			// The intent and request code match those cancelled in HttpRetryServiceControl.stop.
			// Reusing the same PendingIntent lets a new alarm replace the previous one.
			PendingIntent pendingIntent = PendingIntent.getService(context, "HttpRetryService".hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) SystemServiceUtils.getService(context, Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
		}
	}
	
	final Long computeDelay(final HttpRetry retry, long minDelay) {
		if (!retry.scheduled) {
			return null;
		}
		long now = System.currentTimeMillis();
		long delay;
		if (retry.lastTime == 0) {
			final HttpRetryStrategy strategy = retry.strategy;
			delay = retry.startTime + strategy.startDelay - now;
		} else {
			delay = retry.lastTime + retry.interval - now;
		}
		if (delay > TimeUnit.SECONDS.toMillis(15)) {
			// Returns the smaller of this retry's wait and the running minimum. Example: waits of
			// 60000 and then 30000 leave 30000.
			return Math.min(delay, minDelay);
		} else {
			// No more than 15 seconds from now.
			return 0L;
		}
	}
}
