/*
 * Manages the two JobScheduler jobs behind the automatic checks. A one-shot trigger waits one
 * interval; its service then installs a persisted periodic job that runs the check. Each job id is
 * the hash code of a fixed prefix plus the target service's class name. Because each method
 * rebuilds the same id, cancelJobs finds both jobs without any stored state.
 */
package com.renratro.passwordvault.autobreach;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.job.JobInfoFinder;
import com.renratro.android.lib.common.util.SystemServiceUtils;
import com.renratro.passwordvault.FeatureFlags;

import java.util.concurrent.TimeUnit;

/**
 * A JobScheduler wrapper for scheduling automatic breach checks.
 */
public class AutoBreachScheduler {
    /**
     * Schedules jobs to trigger periodic checks for breaches.
     */
    public static void scheduleTrigger() {
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");

        // Returns early if the trigger is already pending, so repeated calls never reset its
        // delay.
        int jobId = String.format("trigger:%s", AutoBreachTriggerJobService.class.getName()).hashCode();

        JobInfo existingJob = JobInfoFinder.getJobInfo(jobId);
        if (existingJob != null) {
            // job is already scheduled
            return;
        }

        JobScheduler jobScheduler =
                (JobScheduler) SystemServiceUtils.getSystemService(context, Context.JOB_SCHEDULER_SERVICE);

        // The trigger waits at least one check interval and needs some network; when it runs,
        // AutoBreachTriggerJobService calls schedulePeriodic.
        JobInfo jobInfo = new JobInfo.Builder(
                jobId,
                new ComponentName(context, AutoBreachTriggerJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(TimeUnit.SECONDS.toMillis(FeatureFlags.getAutoBreachIntervalSeconds()))
                .build();

        jobScheduler.schedule(jobInfo);
    }

    /**
     * Schedules the persisted periodic breach check unless it is already scheduled with the current interval.
     */
    public static void schedulePeriodic() {
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");

        int jobId = String.format("periodic:%s", AutoBreachJobService.class.getName()).hashCode();
        long intervalMillis = TimeUnit.SECONDS.toMillis(FeatureFlags.getAutoBreachIntervalSeconds());

        // Reschedules when the job is missing, not persisted, or set to a different interval, such
        // as after the interval flag changes. Scheduling with an existing id replaces that job.
        JobInfo existingJob = JobInfoFinder.getJobInfo(jobId);
        if (existingJob != null
                && existingJob.isPersisted()
                && existingJob.getIntervalMillis() == intervalMillis) {
            // job is already scheduled
            return;
        }

        JobScheduler scheduler =
                (JobScheduler) SystemServiceUtils.getSystemService(context, Context.JOB_SCHEDULER_SERVICE);

        // Failed runs back off linearly from 5 minutes, and the job is kept across device reboots.
        JobInfo jobInfo = new JobInfo.Builder(
                jobId,
                new ComponentName(context, AutoBreachJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(intervalMillis)
                .setBackoffCriteria(TimeUnit.MINUTES.toMillis(5), JobInfo.BACKOFF_POLICY_LINEAR)
                .setPersisted(true)
                .build();

        scheduler.schedule(jobInfo);
    }

    /**
     * Cancels all scheduled jobs for automatic breach checks.
     */
    public static void cancelJobs() {
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        JobScheduler jobScheduler =
                (JobScheduler) SystemServiceUtils.getSystemService(context, Context.JOB_SCHEDULER_SERVICE);

        // These ids must be built exactly as in the scheduling methods, or the calls cancel
        // nothing.
        jobScheduler.cancel(String.format("periodic:%s", AutoBreachJobService.class.getName()).hashCode());
        jobScheduler.cancel(String.format("trigger:%s", AutoBreachTriggerJobService.class.getName()).hashCode());
    }
}
