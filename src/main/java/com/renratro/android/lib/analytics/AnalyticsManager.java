/*
 * Events are queued one file each in the "analytics" directory with the "event" prefix by
 * addEvent, which can also start the send job once enough files wait. sendAll and sendBatched both
 * lead to the synchronized send. send reads the queued files, creates a client for the call, posts
 * the files in slices and deletes each slice's files only after its request returns. The
 * retryScheduled flag links send and scheduleRetry: a failed send sets it when HttpRetryManager
 * accepts a schedule, and the next send that gets through every slice clears it and cancels the
 * retries for RETRY_PROCESSOR.
 */
package com.renratro.android.lib.analytics;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.ClassConfiguration;
import com.renratro.android.lib.common.configuration.ObjectFactory;
import com.renratro.android.lib.common.configuration.TypedConfiguration;
import com.renratro.android.lib.common.http.retry.HttpRetryManager;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;
import com.renratro.android.lib.common.persistence.filestore.ObjectFileStore;
import com.renratro.android.lib.common.persistence.filestore.StoreConfig;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Queues analytics events in files and sends them, all at once or in batches, through the
 * "AnalyticsRestClient". A failed send schedules an HttpRetry for the "AnalyticsRetryProcessor".
 */
public class AnalyticsManager
{
    public static final String RETRY_PROCESSOR = "AnalyticsRetryProcessor";

    private static final AnalyticsManager instance = new AnalyticsManager();

    private final Logger logger = LoggerFactory.getLogger(AnalyticsManager.class);
    private final ObjectFileStore<AnalyticsEvent> store = new ObjectFileStore<>();
    /**
     * True while a retry scheduled here is pending. It is only read or written inside send and
     * scheduleRetry, and scheduleRetry is called only from send, so send's lock guards it.
     */
    private boolean retryScheduled;

    public static AnalyticsManager getInstance()
    {
        return instance;
    }

    /**
     * A new config is built on each call. Saving and listing must use the same directory and
     * prefix so that both see the same queue.
     */
    private static StoreConfig createQueueConfig()
    {
        StoreConfig config = new StoreConfig();
        config.directory = "analytics";
        config.prefix = "event";
        return config;
    }

    /**
     * Queues the event; once AnalyticsBatchSize events wait, asks the "AnalyticsService" (job id 40)
     * to send them.
     */
    public void addEvent(AnalyticsEvent event)
    {
        store.saveObject(createQueueConfig(), event);
        // A missing setting gives 0, which turns the trigger off. With 20, every add made while 20
        // or more files wait enqueues the send job.
        long batchSize = TypedConfiguration.getInstance().get("AnalyticsBatchSize", Long.class, 0L);
        if (batchSize > 0 && store.findFiles(createQueueConfig()).size() >= batchSize)
        {
            Context context = (Context) AppConfiguration.getInstance().get("AppContext");
            Class<?> service = ClassConfiguration.getInstance().lookupClass("AnalyticsService");
            // The work goes to the class looked up as "AnalyticsService", under job id 40. The
            // action string is what that class receives in its intent.
            JobIntentService.enqueueWork(context, service, 40, new Intent(context, service)
                    .setAction("com.renratro.android.lib.analytics.intent.analytics.action.Send"));
        }
    }

    /**
     * Sends every queued event in one request.
     */
    public void sendAll() throws Exception
    {
        // With Long.MAX_VALUE, the first slice covers the whole list, so the loop runs once.
        send(Long.MAX_VALUE);
    }

    /**
     * Sends the queued events in requests of at most AnalyticsBatchSize events.
     */
    public void sendBatched() throws Exception
    {
        long batchSize = TypedConfiguration.getInstance().get("AnalyticsBatchSize", Long.class, 0L);
        // A size of 0 or less falls back to a single request for everything.
        send(batchSize > 0 ? batchSize : Long.MAX_VALUE);
    }

    private synchronized void send(long batchSize) throws Exception
    {
        List<File> files = store.findFiles(createQueueConfig());
        // With nothing queued, no client is created and a pending retry is left as it is.
        if (files.isEmpty())
        {
            return;
        }
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        AnalyticsRestClient client = (AnalyticsRestClient) ObjectFactory.getInstance()
                .create("AnalyticsRestClient", new Class[] { Context.class }, context);
        // The step and the slice end use the same clamped arithmetic. For example, 45 files with a
        // size of 20 give the slices [0,20), [20,40) and [40,45), which means three requests.
        for (int start = 0; start < files.size(); start = (int) Math.min(files.size(), start + batchSize))
        {
            List<File> batch = files.subList(start, (int) Math.min(files.size(), start + batchSize));
            try
            {
                // The catch below receives any exception, whether it comes from loading the
                // slice's files or from sending them.
                client.sendEvents(context, store.loadAll(batch));
            }
            catch (Exception e)
            {
                // Sent batches are already deleted; the rest waits for the retry.
                scheduleRetry();
                // The exception is rethrown after the retry is set up, so the caller still sees
                // the failure.
                throw e;
            }
            for (File file : batch)
            {
                // Files are deleted only after sendEvents returns, so a slice that fails, or is
                // cut short, stays queued and is sent again later.
                file.delete();
            }
        }
        // This is reached only when every slice went out, so a pending retry has nothing left to
        // send and is cancelled.
        if (retryScheduled)
        {
            retryScheduled = false;
            HttpRetryManager.getInstance().cancelAllForProcessor(RETRY_PROCESSOR);
        }
    }

    private void scheduleRetry()
    {
        // One retry at a time: a retry that fails again is rescheduled by its processor.
        if (retryScheduled)
        {
            return;
        }
        logger.debug("Analytics... Scheduling a retry of the failed send.");
        // The strategy asks for a first delay of 5 minutes and a 5-minute interval multiplied by
        // 2.0, capped at 8 hours, within a 14-day limit. The flag is set only when schedule
        // returns a non-null retry.
        retryScheduled = HttpRetryManager.getInstance().schedule(new HttpRetryStrategy.Builder()
                .setProcessor(RETRY_PROCESSOR)
                .setStartDelay(TimeUnit.MINUTES.toMillis(5))
                .setInitialInterval(TimeUnit.MINUTES.toMillis(5))
                .setBackoffMultiplier(2.0)
                .setMaxInterval(TimeUnit.HOURS.toMillis(8))
                .setMaxElapsedTime(TimeUnit.DAYS.toMillis(14))
                .build()) != null;
    }
}
