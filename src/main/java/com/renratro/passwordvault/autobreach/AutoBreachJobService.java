/*
 * Target of the periodic job. When the job fires, it starts a breach check with retries, but only
 * if a check is due and the feature flag still allows it.
 */
package com.renratro.passwordvault.autobreach;

import android.app.job.JobParameters;

import com.renratro.android.lib.common.job.JobExecutorService;
import com.renratro.passwordvault.FeatureFlags;

import java.util.concurrent.ExecutorService;

public class AutoBreachJobService extends JobExecutorService {
    @Override
    protected void runJob(JobParameters params, long jobId) {
        if (AutoBreachChecker.getInstance().isCheckDue() && FeatureFlags.isAutoBreachAvailable()) {
            AutoBreachChecker.getInstance().runCheckWithRetry(true);
        }
    }

    @Override
    protected ExecutorService getExecutor() {
        return AutoBreachExecutor.getInstance().getExecutor();
    }
}
