/*
 * Robolectric tests of LoginPageService, which keeps reports that an app screen or URL is not a
 * login page in an ObjectFileStore under createBlacklistConfig and uploads them to StubBackend,
 * where ServicesEndpoints.blacklistUploads records each upload as a list. Tests call onHandleWork
 * directly instead of waiting on the JobScheduler. setUp resets the endpoints, clears
 * JobIntentService's cached enqueuers and deletes stored reports, so each test starts with nothing
 * pending.
 */
package com.renratro.passwordvault.loginpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import androidx.core.app.JobIntentService;

import com.renratro.android.lib.common.configuration.ConfigurationHandlers;
import com.renratro.android.lib.common.persistence.filestore.ObjectFileStore;
import com.renratro.android.lib.common.receivers.NetworkChangedReceiver;
import com.renratro.stub.backend.ServicesEndpoints;
import com.renratro.stub.backend.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginPageServiceTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private LoginPageService service;

    @Before
    public void setUp()
    {
        StubBackend.start();
        ServicesEndpoints.reset();
        service = Robolectric.setupService(LoginPageService.class);
        // JobIntentService keeps the JobScheduler of the first context that enqueued work, an earlier test's.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        new ObjectFileStore<String>().deleteAll(LoginPageService.createBlacklistConfig());
    }

    private static Intent report(String extra, String value)
    {
        // Puts one extra under the prefix the service reads its report extras from.
        return new Intent().putExtra("com.renratro.pwm.android.sprint.intent.event.extra." + extra, value);
    }

    @Test
    public void notALoginPageReportIsStoredAndUploaded()
    {
        Intent intent = report("PackageName", "com.example.shop")
                .putExtra("com.renratro.pwm.android.sprint.intent.event.extra.ActivityName", "SignInActivity");
        // The activity gets the report as its extras and must enqueue it; the same intent is then
        // handled directly.
        Robolectric.buildActivity(NotALoginPageActivity.class, new Intent(context, NotALoginPageActivity.class).putExtras(intent)).setup();
        // The screen hands the report to the service as job 30; the test runs that work here.
        assertTrue(context.getSystemService(JobScheduler.class).getPendingJob(30) != null);

        service.onHandleWork(intent);

        // The package and activity name are joined with a hyphen into one id and sent in one
        // upload, and the stored files must be gone afterwards.
        assertEquals(Collections.singletonList(Arrays.asList("com.example.shop-SignInActivity")), ServicesEndpoints.blacklistUploads);
        assertTrue(new ObjectFileStore<String>()
                .findFiles(LoginPageService.createBlacklistConfig()).isEmpty());
    }

    @Test
    public void reportsAreUploadedInBatchesOfTwenty()
    {
        // The 24 stored reports plus the one handled make 25, which must go up as a batch of 20
        // and then a batch of 5.
        for (int i = 0; i < 24; i++)
        {
            new ObjectFileStore<String>()
                    .saveObject(LoginPageService.createBlacklistConfig(), "{\"id\":\"https://site" + i + ".example\"}");
        }

        service.onHandleWork(report("Url", "https://site24.example/login"));

        assertEquals(2, ServicesEndpoints.blacklistUploads.size());
        assertEquals(20, ServicesEndpoints.blacklistUploads.get(0).size());
        assertEquals(5, ServicesEndpoints.blacklistUploads.get(1).size());
    }

    @Test
    public void offlineReportWaitsForTheNetwork()
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info for restoring later, then reports no active network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        service.onHandleWork(report("Url", "https://shop.example/account"));

        // Offline, nothing is uploaded and exactly one network-change handler must be registered.
        assertTrue(ServicesEndpoints.blacklistUploads.isEmpty());
        List<NetworkChangedReceiver.NetworkChangeHandler> handlers =
                ConfigurationHandlers.getInstance().getHandlers("NetworkChangedHandler");
        assertEquals(1, handlers.size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back, the handler runs and an empty intent is handled; the stored
        // report must then be uploaded and the handler removed.
        handlers.get(0).onNetworkChanged(context);
        service.onHandleWork(new Intent());

        assertEquals(Collections.singletonList(Arrays.asList("https://shop.example/account")), ServicesEndpoints.blacklistUploads);
        assertTrue(ConfigurationHandlers.getInstance().getHandlers("NetworkChangedHandler").isEmpty());
    }
}
