package com.renratro.passwordvault.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.renratro.android.lib.analytics.AnalyticsExecutor;
import com.renratro.android.lib.analytics.AnalyticsManager;
import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.persistence.filestore.ObjectFileStore;
import com.renratro.android.lib.common.persistence.filestore.StoreConfig;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.stub.backend.ServicesEndpoints;
import com.renratro.stub.backend.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest
{
    private static final String SEND = "com.renratro.android.lib.analytics.intent.analytics.action.Send";
    private static final String SEND_RETRY = "com.renratro.android.lib.analytics.intent.analytics.action.SendRetry";

    private final Context context = RuntimeEnvironment.getApplication();
    private AnalyticsService service;

    @Before
    public void setUp()
    {
        StubBackend.start();
        ServicesEndpoints.reset();
        VaultSettings.distinctId.set("device-1");
        service = Robolectric.setupService(AnalyticsService.class);
    }

    /** Waits until the events dispatched so far are queued. */
    private static void drain() throws InterruptedException
    {
        CountDownLatch latch = new CountDownLatch(1);
        AnalyticsExecutor.getInstance().execute(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    private static List<java.io.File> pendingRetries()
    {
        StoreConfig config = new StoreConfig();
        config.directory = "httpretry";
        config.prefix = HttpRetry.class.getSimpleName();
        return new ObjectFileStore<HttpRetry>().findFiles(config);
    }

    @Test
    public void eventsAreQueuedAndSentInBatchesToTheForwarder() throws Exception
    {
        for (int i = 0; i < 12; i++)
        {
            AnalyticsEvent.AppLaunch.create().dispatch();
        }
        drain();
        assertTrue(ServicesEndpoints.analyticsEvents.isEmpty());

        service.onHandleWork(new Intent(SEND));

        assertEquals(Arrays.asList(10, 2), ServicesEndpoints.analyticsRequests);
        assertEquals("device-1", ServicesEndpoints.analyticsEvents.get(0).getAsJsonObject("identities").get("endpointId").getAsString());
        service.onHandleWork(new Intent(SEND));
        assertEquals(12, ServicesEndpoints.analyticsEvents.size());
    }

    @Test
    public void sendAllSendsEveryQueuedEventInOneRequest() throws Exception
    {
        for (int i = 0; i < 3; i++)
        {
            AnalyticsEvent.AppLaunch.create().dispatch();
        }
        drain();

        AnalyticsManager.getInstance().sendAll();

        assertEquals(Arrays.asList(3), ServicesEndpoints.analyticsRequests);
    }

    @Test
    public void aFullBatchAsksTheServiceToSend() throws Exception
    {
        for (int i = 0; i < 10; i++)
        {
            AnalyticsEvent.AppLaunch.create().dispatch();
        }
        drain();

        Context app = (Context) AppConfiguration.getInstance().get("AppContext");
        JobInfo send = app.getSystemService(JobScheduler.class).getPendingJob(40);
        assertEquals(AnalyticsService.class.getName(), send.getService().getClassName());
        service.onHandleWork(new Intent(SEND));
        assertEquals(10, ServicesEndpoints.analyticsEvents.size());
    }

    @Test
    public void userIsIdentified() throws Exception
    {
        IdentifyMeRestClient.getInstance().fetchIdentity();

        assertEquals(1, ServicesEndpoints.identifyRequests.size());
        assertEquals("Android", ServicesEndpoints.identifyRequests.get(0).get("DeviceOsType").getAsString());
        assertFalse("device-1".equals(VaultSettings.distinctId.get()));
    }

    @Test
    public void nothingIsSentWithAnalyticsOff() throws Exception
    {
        AppConfiguration2.getInstance().put("EnableAnalytics", false);
        AnalyticsEvent.AppLaunch.create().dispatch();
        drain();
        AppConfiguration2.getInstance().put("EnableAnalytics", true);

        service.onHandleWork(new Intent(SEND));

        assertTrue(ServicesEndpoints.analyticsRequests.isEmpty());
    }

    @Test
    public void failedSendIsRetried() throws Exception
    {
        AnalyticsEvent.AppLaunch.create().dispatch();
        drain();
        ServicesEndpoints.analyticsDown = true;
        service.onHandleWork(new Intent(SEND));
        assertTrue(ServicesEndpoints.analyticsEvents.isEmpty());
        List<java.io.File> retries = pendingRetries();
        assertEquals(1, retries.size());

        ServicesEndpoints.analyticsDown = false;
        HttpRetry retry = new ObjectFileStore<HttpRetry>().loadFromFile(retries.get(0));
        service.onHandleWork(new Intent(SEND_RETRY)
                .putExtra("com.renratro.android.lib.analytics.intent.analytics.extra.HttpRetry", retry));

        assertEquals(1, ServicesEndpoints.analyticsEvents.size());
        assertTrue(pendingRetries().isEmpty());
    }
}
