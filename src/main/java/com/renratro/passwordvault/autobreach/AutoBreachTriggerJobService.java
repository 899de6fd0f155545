/*
 * Target of the one-shot trigger job. When it fires, it only installs the periodic breach-check
 * job, on the shared breach executor.
 */
package com.renratro.passwordvault.autobreach;

import android.app.job.JobParameters;

import com.renratro.android.lib.common.job.JobExecutorService;

import java.util.concurrent.ExecutorService;

public class AutoBreachTriggerJobService extends JobExecutorService {
    @Override
    protected void runJob(JobParameters params, long jobId) {
        AutoBreachScheduler.schedulePeriodic();
    }

    @Override
    protected ExecutorService getExecutor() {
        return AutoBreachExecutor.getInstance().getExecutor();
    }
}
