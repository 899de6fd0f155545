/*
 * Looks up a pending JobScheduler job by id, using the context stored under "AppContext" in
 * AppConfiguration. From API 24 it asks getPendingJob directly; older releases scan
 * getAllPendingJobs for the first matching id, and null is returned when nothing matches.
 */
package com.renratro.android.lib.common.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.util.SystemServiceUtils;

@TargetApi(21)
public class JobInfoFinder {

  public static JobInfo getJobInfo(int jobId) {
    Context context = (Context) AppConfiguration.getInstance().get("AppContext");
    JobScheduler scheduler = (JobScheduler) SystemServiceUtils.getSystemService(context, Context.JOB_SCHEDULER_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return scheduler.getPendingJob(jobId);
    }
    JobInfo foundJobInfo = null;
    for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
      if (jobInfo.getId() == jobId) {
        foundJobInfo = jobInfo;
        break;
      }
    }
    return foundJobInfo;
  }
}
