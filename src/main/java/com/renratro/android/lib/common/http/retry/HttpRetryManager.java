/*
 * Singleton that validates retries, stores them as serialized files in the "httpretry" directory
 * and walks those files for the service. schedule and rescheduleRetry set the timing fields,
 * persist through persistRetry, then start the service so it can recompute its next run. The
 * cancel paths delete files and restart the service only while EnableHttpRetry is on. Every
 * non-private method is synchronized on the one instance, so writes, deletes and forEachRetry
 * walks do not interleave.
 */
package com.renratro.android.lib.common.http.retry;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.persistence.filestore.ObjectFileStore;
import com.renratro.android.lib.common.persistence.filestore.StoreConfig;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * This class is responsible for queuing HTTP retries and persisting them for the
 * {@link HttpRetryService}.
 */
public class HttpRetryManager {
	private final Logger logger = LoggerFactory.getLogger(HttpRetryManager.class);

	private static HttpRetryManager instance;

	private final Context context;

	/**
	 * Callback for forEachRetry. It gets each file together with the retry read from it, so a
	 * visitor can delete the file directly.
	 */
	interface RetryFileVisitor {
		void visitRetry(File file, HttpRetry retry);
	}

	private HttpRetryManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized HttpRetryManager getInstance() {
		if (instance == null) {
			// The first caller builds the instance from the "AppContext" entry of
			// AppConfiguration, so that entry must be set before any retry call.
			Context context = (Context) AppConfiguration.getInstance().get("AppContext");
			instance = new HttpRetryManager(context);
		}

		return instance;
	}

	/**
	 * Validate the retry object, mark it scheduled and persist it to disk.
	 */
	private void persistRetry(final HttpRetry retry) {
		final HttpRetryStrategy strategy = retry.strategy;
		final String processorId = strategy == null ? null : strategy.processor;

		if (TextUtils.isEmpty(retry.retryId)) {
			throw new IllegalStateException("Retry ID must not be null");
		} else if (strategy == null) {
			throw new IllegalStateException("Retry strategy must not be null");
		} else if (TextUtils.isEmpty(processorId)) {
			throw new IllegalStateException("Processor must not be null");
		}

		// Marks the retry as waiting. isDue and computeDelay in the service ignore retries whose
		// flag is false.
		retry.scheduled = true;

		logger.info("HttpRetry... Scheduling retry[%s] for processor: %s", retry.retryId, processorId);

		// Directory, prefix and retryId together name the entry. removeRetry builds the same entry
		// to delete it.
		StoreConfig entry = createEntry();
		entry.id = retry.retryId;
		ObjectFileStore<HttpRetry> store = new ObjectFileStore<HttpRetry>();
		store.saveObject(entry, retry);
	}

	synchronized void removeRetry(final HttpRetry retry) {
		StoreConfig entry = createEntry();
		entry.id = retry.retryId;
		ObjectFileStore<HttpRetry> store = new ObjectFileStore<HttpRetry>();
		store.deleteAll(entry);
	}

	public synchronized HttpRetry schedule(HttpRetryStrategy strategy) {
		final boolean enabled = AppConfiguration2.getInstance().getValue("EnableHttpRetry", Boolean.class, Boolean.FALSE);
		if (!enabled) {
			// Nothing to do here
			return null;
		}

		HttpRetry retry = new HttpRetry();
		retry.strategy = strategy;
		retry.retryId = UUID.randomUUID().toString();
		retry.startTime = System.currentTimeMillis();
		// The first wait after startDelay is the strategy's initial interval. Later waits come
		// from rescheduleRetry.
		retry.interval = strategy.initialInterval;
		persistRetry(retry);
		HttpRetryServiceControl.start(context);
		return retry;
	}

	private StoreConfig createEntry() {
		StoreConfig entry = new StoreConfig();
		entry.directory = "httpretry";
		entry.prefix = HttpRetry.class.getSimpleName();
		return entry;
	}

	synchronized void rescheduleRetry(final HttpRetry retry, final HttpRetryStrategy strategy) {
		final boolean enabled = AppConfiguration2.getInstance().getValue("EnableHttpRetry", Boolean.class, Boolean.FALSE);
		if (!enabled) {
			// Nothing to do here
			return;
		}

		if (!retry.shouldRetry()) {
			// Callers must check shouldRetry first, because a retry past maxElapsedTime cannot be
			// rescheduled.
			throw new IllegalStateException("Retry should not be attempted based on the requirements given.");
		}

		logger.info("HttpRetry... Re-Scheduling retry[%s] for processor: %s", retry.retryId, strategy.processor);

		// Backoff is the interval times the multiplier, spread by the randomization factor, then
		// capped. Example: interval 1000, multiplier 2, factor 0.5 and maxInterval 2500 give 2000,
		// spread to 1000 up to 3000, so the new interval is at most 2500.
		long delay = HttpRetryServiceControl.randomize((long) (retry.interval * strategy.backoffMultiplier), strategy.randomizationFactor);
		retry.strategy = strategy;
		retry.interval = Math.min(delay, strategy.maxInterval);
		// A non-zero lastTime makes the service time the next attempt as lastTime plus interval
		// instead of startTime plus startDelay.
		retry.lastTime = System.currentTimeMillis();
		persistRetry(retry);
		HttpRetryServiceControl.start(context);
	}

	synchronized void cancelRetry(HttpRetry retry) {
		HttpRetryStrategy strategy = retry.strategy;
		logger.info("HttpRetry... Cancelling retry[%s] for processor: %s", retry.retryId, strategy.processor);
		removeRetry(retry);
		// Start the service so it can be rescheduled or stopped if it's the last one.
		final boolean enabled = AppConfiguration2.getInstance().getValue("EnableHttpRetry", Boolean.class, Boolean.FALSE);
		if (enabled) {
			HttpRetryServiceControl.start(context);
		}		
	}

	public synchronized void cancelAllForProcessor(String processor) {
		logger.info("HttpRetry... Cancelling all retries for processor: %s", processor);
		// Processor names match ignoring case, and matching files are deleted directly rather than
		// through removeRetry.
		forEachRetry(new ProcessorRetryFileCleaner(this, processor));
		// Start the service so it can be rescheduled or stopped if it's the last one.
		final boolean enabled = AppConfiguration2.getInstance().getValue("EnableHttpRetry", Boolean.class, Boolean.FALSE);
		if (enabled) {
			HttpRetryServiceControl.start(context);
		}
	}

	synchronized void forEachRetry(RetryFileVisitor visitor) {
		final StoreConfig config = createEntry();
		final ObjectFileStore<HttpRetry> store = new ObjectFileStore<HttpRetry>();
		final List<File> files = store.findFiles(config);
		for (File file: files) {
			HttpRetry retry;
			retry = store.loadFromFile(file);
			// Files that load as null are skipped and left in place.
			if (retry == null) {
				continue;
			}
			visitor.visitRetry(file, retry);
		}
	}
}
