/*
 * Exercises the automatic breach check end to end against the backend that StubBackend.start()
 * serves. The checker first schedules a one-shot trigger job. Running that job schedules a
 * persisted periodic job. Running the periodic job marks breached logins and posts a notification,
 * and tapping it leads to the credential check screen. A second path takes the device offline, so
 * runCheckWithRetry queues a WorkManager worker instead of notifying, and the test then runs that
 * worker by hand. The last test switches the subscription to free and expects both the schedule
 * and the setting to be dropped.
 */
package com.renratro.passwordvault.autobreach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.renratro.passwordvault.FeatureFlags;
import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.csid.CSIDCredentialCheckActivity;
import com.renratro.passwordvault.csid.ClientKeysRestClient;
import com.renratro.passwordvault.notification.PostLaunchNotificationReceiver;
import com.renratro.passwordvault.notification.PostLaunchNotifications;
import com.renratro.passwordvault.subscription.SubscriptionService;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;
import com.renratro.stub.backend.Accounts;
import com.renratro.stub.backend.PasswordManagerEndpoints;
import com.renratro.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AutoBreachTest {
    /**
     * Tag under which the checker's notifications are posted; together with id 10 it picks out the
     * breach notification.
     */
    private static final String TAG = PostLaunchNotifications.class.getName();
    private Application app;
    private JobScheduler jobs;
    private NotificationManager notifications;
    /**
     * The login added in setUp whose password the first test expects to be reported as breached;
     * the second test deletes it.
     */
    private LoginInfo stolen;

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        // Marks the account as paid for breach detection; tearDown sets it back so later tests
        // start unpaid.
        PasswordManagerEndpoints.setPaid(true);
        // The app keeps the context of the first start in its process: its services are the ones the code uses.
        app = (Application) AppConfiguration.getInstance().get("AppContext");
        // WorkManager starts through its content provider, which Robolectric does not create: the test
        // gives it an in-memory database, as WorkManager's own test helper does.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, new Configuration.Builder().setExecutor(Runnable::run).build(),
                new WorkManagerTaskExecutor(Runnable::run), true));
        // Both services come from the shared app context, so their shadows see what the checker
        // did.
        jobs = app.getSystemService(JobScheduler.class);
        notifications = app.getSystemService(NotificationManager.class);

        VaultSettings.verification.setValue("verification");
        VaultSettings.VERSION_ID.set("1");
        VaultSettings.subscriptionType.set("premium");
        VaultSettings.mdn.set("5550100");
        VaultSettings.deviceId.set("device");
        VaultSettings.devicePassword.set(null);
        SubscriptionService.getInstance().fetchMdnResponse(VaultSettings.mdn.get());
        VaultSettings.autoBreachScanEnabled.set(true);
        // A last check time of 0 makes the check due at once; the first test asserts it is no
        // longer due after the run.
        VaultSettings.lastAutoBreachCheckTime.set(0L);
        // Opens the vault session; the logins stored below and the breached list read through
        // SessionManager.getSessionKey() depend on it.
        SessionManager.updateSession(new byte[32]);
        // signed in: the breach service answers only an account's id token
        Accounts.Token token = Accounts.issueIdToken(Accounts.create(UUID.randomUUID() + "@example.com", "secret", null));
        VaultSettings.idToken.set(token.value);
        VaultSettings.idTokenExpiration.set(token.expires);
        // Fetched here, after the settings and id token above are in place.
        new ClientKeysRestClient(app).fetchClientKey();
        // The app context and its stores persist across tests, so logins and notifications from
        // earlier tests are cleared first; later assertions count them.
        new LoginStore().deleteAllLogins();
        notifications.cancelAll();
        stolen = addLogin("ann@example.com", "password");
    }

    @After
    public void tearDown() {
        // Drops the direct-executor WorkManager so the next setUp installs a fresh one.
        WorkManagerImpl.setDelegate(null);
        PasswordManagerEndpoints.setPaid(false);
    }

    private LoginInfo addLogin(String username, String password) {
        LoginInfo login = new LoginInfo();
        login.id = UUID.randomUUID().toString();
        login.displayName = "Example";
        login.username = username;
        login.fuzzwrd = password;
        new LoginStore().addLogin(login);
        return login;
    }

    /**
     * Matches pending jobs by service class name and returns the first match, or null when none is
     * scheduled, which the last test relies on.
     */
    private JobInfo pendingJob(Class<?> service) {
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(service.getName())) return job;
        }
        return null;
    }

    /**
     * Starts the job service with null parameters and polls up to 600 times at 100 ms each, about
     * a minute, for jobFinished; a job that never finishes fails the assertion.
     */
    private void runJob(Class<? extends JobService> service) throws InterruptedException {
        JobService job = Robolectric.buildService(service).create().get();
        job.onStartJob(null);
        for (int i = 0; i < 600 && !shadowOf(job).getIsJobFinished(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    /**
     * Title of the first active notification; throws when no notification is showing.
     */
    private CharSequence shownTitle() {
        return shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentTitle();
    }

    @Test
    public void weeklyCheckIsScheduledRunsWhenDueAndNotifiesCompromisedLogins() throws Exception {
        AutoBreachChecker.getInstance().rescheduleChecks();
        // The flag is in seconds and JobInfo works in milliseconds: for example, 604800 s becomes
        // 604800000 ms.
        long interval = TimeUnit.SECONDS.toMillis(FeatureFlags.getAutoBreachIntervalSeconds());
        // The first job is a one-shot delay of one interval, set before any periodic schedule
        // exists.
        assertEquals(interval, pendingJob(AutoBreachTriggerJobService.class).getMinLatencyMillis());

        runJob(AutoBreachTriggerJobService.class);
        // Running the trigger job leaves a periodic job with the same interval, persisted across
        // reboots.
        JobInfo periodic = pendingJob(AutoBreachJobService.class);
        assertEquals(interval, periodic.getIntervalMillis());
        assertTrue(periodic.isPersisted());

        runJob(AutoBreachJobService.class);

        Notification shown = shadowOf(notifications).getNotification(TAG, 10);
        assertEquals(app.getString(R.string.autobreach_compromised_title), shadowOf(shown).getContentTitle());
        // Only the login added in setUp holds a password the backend lists, so it alone is marked
        // breached.
        List<LoginInfo> breached = new LoginInfoStore().getCategorizedLogins(SessionManager.getSessionKey()).breachedLogins;
        assertEquals(1, breached.size());
        assertEquals(stolen.id, breached.get(0).id);
        assertFalse(AutoBreachChecker.getInstance().isCheckDue());

        // Feeds the notification's content intent to its receiver, as a tap would; the receiver
        // starts an activity whose NextActivity extra names the credential check screen.
        new PostLaunchNotificationReceiver().onReceive(app, shadowOf(shown.contentIntent).getSavedIntent());
        Intent next = shadowOf(app).getNextStartedActivity().getParcelableExtra("NextActivity");
        assertEquals(CSIDCredentialCheckActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedTriesQueueTheWorkerWhichChecksOnceAndNotifiesSafe() throws Exception {
        // Replaces the breached login with one the backend does not list, so the check should end
        // with the safe notification.
        new LoginStore().deleteAllLogins();
        addLogin("bob@example.com", "unlisted-Pass-9731");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the check cannot run now; the saved network is restored before
        // the worker runs.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        AutoBreachChecker.getInstance().runCheckWithRetry(true);

        // The retry is queued as work tagged with the worker's class name, and no notification is
        // shown yet.
        List<WorkInfo> queued = WorkManager.getInstance(app).getWorkInfosByTag(AutoBreachWorker.class.getName()).get();
        assertEquals(1, queued.size());
        assertEquals(0, notifications.getActiveNotifications().length);
        // WorkInfo exposes no input data, so the input is read from the WorkSpec row in the work
        // database.
        Data input = WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(queued.get(0).getId().toString()).input;

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Builds the worker's parameters by hand, with attempt count 0 and a direct executor, and
        // calls doWork on this thread instead of waiting on WorkManager.
        ListenableWorker.Result result = new AutoBreachWorker(app, new WorkerParameters(queued.get(0).getId(), input,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();

        assertEquals(ListenableWorker.Result.success(), result);
        assertEquals(app.getString(R.string.autobreach_safe_title), shownTitle());
        // Running the worker enqueues no further work, so the tag still lists a single entry.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(AutoBreachWorker.class.getName()).get().size());
    }

    @Test
    public void withoutBreachDetectionTheWeeklyCheckIsTurnedOffAndUnscheduled() {
        // Schedules the check while premium, so the later call has a job to remove.
        AutoBreachChecker.getInstance().rescheduleChecks();
        VaultSettings.subscriptionType.set("free");

        // On a free subscription, rescheduling turns the setting off and cancels the trigger job.
        AutoBreachChecker.getInstance().rescheduleChecks();

        assertFalse(VaultSettings.autoBreachScanEnabled.get());
        assertNull(pendingJob(AutoBreachTriggerJobService.class));
    }
}
