/*
 * Runs platform-scheduled jobs off the main thread: onStartJob hands a JobRunnable to the
 * subclass's executor and returns true, so the job stays active until jobFinished is called.
 * onStopJob records the stop time, which wasStoppedSince compares against a job's start time; both
 * times come from SystemClock.uptimeMillis.
 */
package com.renratro.android.lib.common.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

@TargetApi(21)
public abstract class JobExecutorService extends JobService {

  protected abstract ExecutorService getExecutor();

  protected abstract void runJob(JobParameters jobParameters, long startTime) throws Exception;
  /**
   * Volatile because onStopJob writes it while executor threads read it through wasStoppedSince.
   */
  private volatile long lastStopTime;

  protected boolean wasStoppedSince(long sinceTime) {
    return sinceTime <= lastStopTime;
  }

  @Override
  public synchronized boolean onStartJob(final JobParameters jobParameters) {
    final long startTime = SystemClock.uptimeMillis();
    final ExecutorService executor = getExecutor();
    executor.submit(new JobRunnable(this, startTime, jobParameters));
    return true;
  }

  @Override
  public synchronized boolean onStopJob(JobParameters jobParameters) {
    lastStopTime = SystemClock.uptimeMillis();
    final ExecutorService executor = getExecutor();
    if (executor instanceof ThreadPoolExecutor) {
      ((ThreadPoolExecutor) executor).purge();
    }
    return true;
  }

}
