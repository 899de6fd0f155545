/*
 * Runs the background scan that checks saved logins against a breach service, records which are
 * stolen, and keeps the scheduled jobs in line with the user's settings. Callers enter through
 * runCheckWithRetry, which calls runCheck. runCheck applies the eligibility gates and the network
 * check, then hands off to runBreachScan, which scans, stores results, stamps the check times and
 * updates the notification. The running flag and the stored last-check time feed isCheckDue, which
 * the job service and the worker consult before starting. rescheduleChecks starts or cancels the
 * scheduler chain, and runCheck also cancels it whenever a gate fails.
 */
package com.renratro.passwordvault.autobreach;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.util.ExceptionUtils;
import com.renratro.android.lib.common.util.NetworkUtils;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.csid.BreachCheckClient;
import com.renratro.passwordvault.csid.BreachRecord;
import com.renratro.passwordvault.csid.CsidCheckManager;
import com.renratro.passwordvault.BreachDetectionCheck;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.subscription.SubscriptionService;
import com.renratro.passwordvault.sync.LoginSync;
import com.renratro.pwm.android.sprint.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

/**
 * Checks for stolen accounts.
 */
public class AutoBreachChecker {
    private final Logger logger = LoggerFactory.getLogger(AutoBreachChecker.class);
    private static AutoBreachChecker instance;

    /**
     * Set only while runBreachScan is scanning, and cleared on each of its exits, so isCheckDue
     * refuses a second run meanwhile.
     */
    private boolean running;

    /**
     * The lock stops two threads from creating two instances, which would give each its own
     * running flag.
     */
    public static synchronized AutoBreachChecker getInstance() {
        if (instance == null) {
            instance = new AutoBreachChecker();
        }
        return instance;
    }

    /**
     * Runs a check for stolen accounts.  Updates Stolen Indicator and breach detection record.
     */
    private boolean runCheck() {

        // Returns false before any analytics or network work when no application context has been
        // registered.
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        if (context == null) {
            return false;
        }

        AnalyticsEvent.AutoWeeklyBreachCheck_Start.create().dispatch();
        // The subscription refresh is best effort: an IOException is only logged, and the gates
        // below use the subscription state already held.
        if(context.getResources().getBoolean(R.bool.isSubscriptionApiSupported)) {
            try {
                SubscriptionService.getInstance().fetchMdnResponse(VaultSettings.mdn.get());
            } catch (IOException e) {
                logger.error("Failed to get subscription. Will use current subscription instead.", e);
            }
        }

        boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        boolean autoBreachSupported = FeatureFlags.isAutoBreachSupported();
        // Needs the BreachDetection subscription plus a stored device id and device password; a
        // null or empty value for either fails the gate.
        boolean userEligible =
                AccountSession.getInstance().isSubscriptionType("BreachDetection") && !TextUtils.isEmpty(VaultSettings.deviceId.get()) && !TextUtils.isEmpty(VaultSettings.devicePassword.get());
        boolean autoBreachEnabled = VaultSettings.autoBreachScanEnabled.get();

        // Any failed gate turns the setting off and cancels both jobs, so checks stay stopped
        // until the setting is turned on and rescheduleChecks runs again.
        if (!notificationsEnabled || !autoBreachSupported || !userEligible || !autoBreachEnabled) {
            VaultSettings.autoBreachScanEnabled.set(false);
            AutoBreachScheduler.cancelJobs();

            // Only an ineligible user is reported as UnsupportedSubscription; missing notification
            // permission, an unsupported build and a user opt-out all share AutoWeeklyBreachOff.
            String reason = !userEligible ?
                    "UnsupportedSubscription" :
                    "AutoWeeklyBreachOff";
            AnalyticsEvent.AutoWeeklyBreachCheck_Fail.create().withFailMessage(reason, null).dispatch();

            // Only the first failing gate is logged, so with notifications off and the user
            // ineligible, only the notification message appears.
            if (!notificationsEnabled) {
                logger.info("AutoBreach Check Failed due to Notifications Permission.");
            } else if (!autoBreachSupported) {
                logger.info("AutoBreach not supported.");
            } else if (!userEligible) {
                logger.info("User is not eligible for Auto Breach.");
            } else {
                logger.info("AutoBreach Check Failed - Not Allowed to execute.");
            }

            return false;
        }

        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                logger.info("AutoBreach Check Failed due to Network unavailable.");
                // Throwing rather than returning sends the offline case through the catch block
                // below, so it is reported the same way as scan errors.
                throw new StandardException(context, StatusCode.NO_NETWORK, new UnknownHostException("Network unavailable."));
            }

            return runBreachScan(context);
        } catch (Exception e) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }

            // The root-cause checks come first: a wrapped cancellation or interrupted I/O is
            // reported as OtherError even when the outer exception is an IOException.
            Throwable actualError = ExceptionUtils.getRootCause(e);
            if (actualError instanceof CancellationException) {
                logger.error("AutoBreach Check throws CancellationException.", e);
                AnalyticsEvent.AutoWeeklyBreachCheck_Fail.create().
                        withFailMessage("OtherError",
                                "AutoBreach Check throws CancellationException.").dispatch();
            } else if (actualError instanceof InterruptedIOException) {
                logger.error("AutoBreach Check throws InterruptedIOException.", e);
                AnalyticsEvent.AutoWeeklyBreachCheck_Fail.create().
                        withFailMessage("OtherError",
                                "AutoBreach Check throws InterruptedIOException.").dispatch();
            } else if (e instanceof IOException) {
                // NO_NETWORK gets its own NoNetwork label; any other status code supplies its own
                // analytics property.
                LoginResult loginResult = LoginResult.fromException(context, (IOException) e);
                StatusCode statusCode = loginResult.getStatusCode();

                if (StatusCode.NO_NETWORK == statusCode) {
                    AnalyticsEvent.AutoWeeklyBreachCheck_Fail.create().withFailMessage(
                            "NoNetwork",
                            "AutoBreach Check Failed due to Network unavailable.").dispatch();
                } else {
                    AnalyticsEvent.AutoWeeklyBreachCheck_Fail.create()
                            .withFailMessage(statusCode.getAnalyticsEventProp(), "Auto Breach Check Failed.")
                            .dispatch();
                }

                logger.error("AutoBreach Check throws " + statusCode.name());
            } else {
                AnalyticsEvent.AutoWeeklyBreachCheck_Fail.create().withFailMessage(
                        "OtherError", null).dispatch();

                logger.error("Exception running %s.", e, AutoBreachChecker.class.getName());
            }

            return false;
        }
    }

    /**
     * Due when no scan is running and at least the configured interval has passed since the last
     * completed scan, counted in whole seconds. For example, with an interval of 3600 seconds, a
     * last check at 1,000,000 ms and now at 4,700,000 ms gives 3700 seconds, so a check is due.
     */
    public boolean isCheckDue() {
        long nowMillis = System.currentTimeMillis();
        long lastCheckMillis = VaultSettings.lastAutoBreachCheckTime.get();
        long timeLapsedMillis = nowMillis - lastCheckMillis;
        long timeLapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(timeLapsedMillis);

        return !running && timeLapsedSeconds >= FeatureFlags.getAutoBreachIntervalSeconds();
    }

    public void rescheduleChecks() {
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        if (context == null) {
            return;
        }
        boolean breachDetectionAvailable = BreachDetectionCheck.isBreachDetectionAvailable();
        boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

        // If breach detection is unavailable or notifications are off, the setting is forced off
        // and both jobs are cancelled.
        if (!breachDetectionAvailable || !notificationsEnabled) {
            VaultSettings.autoBreachScanEnabled.set(false);
            AutoBreachScheduler.cancelJobs();
            return;
        }

        // Scheduling needs both the user's setting and the feature flag; otherwise any pending
        // jobs are cancelled.
        boolean checkAllowed = VaultSettings.autoBreachScanEnabled.get() &&
                FeatureFlags.isAutoBreachAvailable();

        if (checkAllowed) {
            // if the scheduling is already established, then nothing will happen
            AutoBreachScheduler.scheduleTrigger();
        } else {
            AutoBreachScheduler.cancelJobs();
        }
    }

    /**
     * With retries, makes up to three attempts, each after a 10-second sleep on the calling
     * thread. runCheck returns false for a failed gate as well as for an error, so either one
     * leads to another attempt.
     */
    public void runCheckWithRetry(boolean retryOnFailure) {
        if (retryOnFailure) {
            boolean success = false;
            int retryCounter = 0;
            int MAX_RETRY_ALLOWED = 3;

            while (retryCounter < MAX_RETRY_ALLOWED) {
                try {
                    Thread.sleep(10_000); // wait 10 seconds before each attempt
                } catch (InterruptedException e) {
                    // An interrupt restores the thread's flag and abandons the remaining attempts
                    // without queueing the delayed retry.
                    Thread.currentThread().interrupt();
                    return;
                }

                success = runCheck();
                if (success) {
                    break;
                } else {
                    retryCounter++;
                }
            }

            // After three failures, queues one AutoBreachWorker run an hour later, once a network
            // connection exists. RETRY_ON_FAILURE is false, so that run makes a single attempt and
            // queues nothing more.
            if (!success) {
                logger.error("Auto breach quick retries failed. Will retry after one hour");

                WorkRequest.Builder request =
                        new OneTimeWorkRequest.Builder(AutoBreachWorker.class)
                                .setInitialDelay(1, TimeUnit.HOURS);

                Data inputData =
                        new Data.Builder()
                                .putBoolean("RETRY_ON_FAILURE", false)
                                .build();

                request.setInputData(inputData);

                Constraints requiredNetworkType =
                        new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build();

                // The cast is needed because setConstraints is called through the generic
                // WorkRequest.Builder type.
                WorkManager.getInstance().enqueue(((OneTimeWorkRequest.Builder) request
                        .setConstraints(requiredNetworkType))
                        .build());
            }
        } else {
            runCheck(); // we do not care about retry. Just run it.
        }
    }

    /**
     * Returns true on a completed scan and when there are no records, and false only on an
     * IOException. A RuntimeException clears the running flag and is rethrown to runCheck's catch.
     */
    private boolean runBreachScan(Context context) {
        try {
            LoginStore store = new LoginStore();
            List<BreachRecord> records = store.getBreachRecords();
            // An empty store counts as success, so no retry follows, yet it is reported as a
            // NoHashedRecords failure and lastAutoBreachCheckTime is left unchanged.
            if (records.isEmpty()) {
                logger.info("No records to scan for Auto Breach.");
                AnalyticsEvent.AutoWeeklyBreachCheck_Fail.create().withFailMessage(
                        "NoHashedRecords", null).dispatch();
                return true;
            }

            logger.info("Starting Auto Breach check.");

            // Set only after the empty check, because that path returns without clearing the flag.
            running = true;

            CsidCheckManager.getInstance().notifyResult(0, StatusCode.OK);
            BreachCheckClient.getInstance(context).verifyRecords(records);

            int breachCount = 0;
            boolean isBreachFound = false;

            // The found flags are read after verifyRecords returns. For 5 records with 2 found,
            // setBreached runs five times, the Done event reports 5 and 2, and isBreachFound is
            // true.
            for (BreachRecord record : records) {
                store.setBreached(record.id, record.found);

                if (record.found) {
                    breachCount++;
                }

                if (!isBreachFound && record.found) {
                    isBreachFound = true;
                }
            }
            // lastAutoBreachCheckTime, which isCheckDue measures from, advances only here, after a
            // completed scan.
            LoginSync.updateBreachStatus();
            VaultSettings.lastPasswordCheckTime.set(System.currentTimeMillis());

            VaultSettings.lastAutoBreachCheckTime.set(System.currentTimeMillis());

            AnalyticsEvent.TotalStolenAccounts.create().dispatch();
            AnalyticsEvent.AutoWeeklyBreachCheck_Done.create()
                    .withAutoBreachTotalLogins(records.size())
                    .withAutoBreachStolenLogins(breachCount)
                    .dispatch();

            // A scan with no stolen logins passes false, which also clears the flag held in
            // AutoBreachState.
            AutoBreachNotifier.updateNotification(isBreachFound); // Auto breach notification is based on the auto breach result

            CsidCheckManager.getInstance().notifyFinished(isBreachFound);

            logger.info("Auto Breach check finished.");
            running = false;
            return true;
        } catch (IOException e) {
            LoginResult loginResult = LoginResult.fromException(context, e);
            StatusCode statusCode = loginResult.getStatusCode();
            // A null status code falls back to OTHER_ERROR so that getAnalyticsEventProp can be
            // called on it.
            if (statusCode == null) {
                statusCode = StatusCode.OTHER_ERROR;
            }

            AnalyticsEvent.AutoWeeklyBreachCheck_Fail.create()
                    .withFailMessage(statusCode.getAnalyticsEventProp(), "AutoBreach Check Failed.")
                    .dispatch();

            logger.error("Auto Breach check failed.", e);

            running = false;
            return false;
        } catch (RuntimeException e) {
            running = false;
            throw e;
        }
    }
}
