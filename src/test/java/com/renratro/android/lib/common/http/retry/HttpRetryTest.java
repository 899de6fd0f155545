/*
 * Tests the stored HTTP retry path. HttpRetryManager.schedule stores each retry as a file, and
 * HttpRetryService.onHandleIntent runs due retries through the processor registered in
 * ClassRegistry under their processor name. The EnableHttpRetry setting turns scheduling and
 * running off. The after-each hook turns retries back on and cancels the test processor's retries,
 * so one test does not leave state for the next.
 */
package com.renratro.android.lib.common.http.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.configuration.ClassRegistry;
import com.renratro.android.lib.common.persistence.filestore.ObjectFileStore;
import com.renratro.android.lib.common.persistence.filestore.StoreConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRetryTest {
    private final List<String> processed = new ArrayList<String>();

    /**
     * 1 s first interval, 60 s cap; maxElapsedTime sets how long a retry stays valid.
     */
    private HttpRetryStrategy strategy(long maxElapsedTime) {
        return new HttpRetryStrategy.Builder().setProcessor("TestRetryProcessor").setInitialInterval(1000)
                .setMaxInterval(60000).setMaxElapsedTime(maxElapsedTime).build();
    }

    /**
     * Reads the retry files straight from disk by directory and prefix, apart from the manager.
     */
    private List<HttpRetry> stored() {
        StoreConfig config = new StoreConfig();
        config.directory = "httpretry";
        config.prefix = "HttpRetry";
        ObjectFileStore<HttpRetry> store = new ObjectFileStore<HttpRetry>();
        return store.loadAll(store.findFiles(config));
    }

    @After
    public void enableRetries() {
        AppConfiguration2.getInstance().put("EnableHttpRetry", "true");
        HttpRetryManager.getInstance().cancelAllForProcessor("TestRetryProcessor");
    }

    @Test
    public void theServiceRunsDueRetriesThroughTheirProcessorAndDropsExpiredOnes() throws Exception {
        // The processor records the id of each retry it is given.
        ClassRegistry.getInstance().registerProcessor("TestRetryProcessor", (HttpRetryProcessor) retry -> processed.add(retry.getRetryId()));
        HttpRetry due = HttpRetryManager.getInstance().schedule(strategy(60000));
        // A 1 ms lifetime, so after the 5 ms sleep this retry has expired.
        HttpRetry expired = HttpRetryManager.getInstance().schedule(strategy(1));
        assertEquals(2, stored().size());
        Thread.sleep(5);

        // Runs the service's work at once, on the test thread.
        Robolectric.buildService(HttpRetryService.class).create().get().onHandleIntent(new Intent());

        assertEquals(1, processed.size());
        assertEquals(due.getRetryId(), processed.get(0));
        List<HttpRetry> left = stored();
        assertEquals(1, left.size());
        assertEquals(due.getRetryId(), left.get(0).getRetryId());
        // The retry that ran is still stored but no longer marked as scheduled.
        assertFalse(left.get(0).scheduled);
        // The expired retry was deleted without being run.
        assertFalse(expired.getRetryId().equals(left.get(0).getRetryId()));
    }

    @Test
    public void nothingIsScheduledOrRunWhenRetriesAreDisabled() throws Exception {
        ClassRegistry.getInstance().registerProcessor("TestRetryProcessor", (HttpRetryProcessor) retry -> processed.add(retry.getRetryId()));
        // Scheduling still works before the switch is turned off.
        assertTrue(HttpRetryManager.getInstance().schedule(strategy(60000)) != null);
        AppConfiguration2.getInstance().put("EnableHttpRetry", "false");
        // Turning the setting off stops HttpRetryService, which Robolectric records.
        assertEquals(HttpRetryService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // With retries off, schedule returns null and the service runs nothing.
        assertNull(HttpRetryManager.getInstance().schedule(strategy(60000)));
        Robolectric.buildService(HttpRetryService.class).create().get().onHandleIntent(new Intent());

        assertTrue(processed.isEmpty());
        // The retry stored before the switch stays on disk.
        assertEquals(1, stored().size());
    }

    @Test
    public void aRetryWithoutARegisteredProcessorIsDeleted() {
        // No processor is registered under this name.
        HttpRetryManager.getInstance().schedule(new HttpRetryStrategy.Builder().setProcessor("NoSuchProcessor")
                .setInitialInterval(1000).setMaxInterval(60000).setMaxElapsedTime(60000).build());

        Robolectric.buildService(HttpRetryService.class).create().get().onHandleIntent(new Intent());

        // The service deletes a retry whose processor it cannot find instead of keeping it.
        assertTrue(stored().isEmpty());
    }
}
