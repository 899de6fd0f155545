package com.renratro.android.lib.common.job;

import android.app.job.JobParameters;

class JobRunnable implements Runnable {

  final JobExecutorService service;
  final long startTime;
  final JobParameters parameters;

  JobRunnable(JobExecutorService service, long startTime,
              JobParameters jobParameters) {
    this.service = service;
    this.startTime = startTime;
    this.parameters = jobParameters;
  }

  @Override
  public void run() {
    // A stop was recorded after this job started, so the work is skipped and a retry is
    // requested.
    if (service.wasStoppedSince(startTime)) {
      service.jobFinished(parameters, true);
      return;
    }
    try {
      service.runJob(parameters, startTime);
      service.jobFinished(parameters, false);
    } catch (Exception e) {
      // Any exception from runJob asks the scheduler to reschedule.
      service.jobFinished(parameters, true);
    }
  }

}
