/*
 * Holds the application context and an ExecutorService that runs submitted tasks; the context
 * comes from getApplicationContext, so a shorter-lived Context passed in is not the one kept.
 */
package com.renratro.android.lib.common.job;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JobExecutor {

  protected final Context context;
  protected final ExecutorService executor;

  public JobExecutor(Context context) {
    this(context, new SingleThreadExecutor());
  }

  public JobExecutor(Context context, ExecutorService executor) {
    this.context = context.getApplicationContext();
    this.executor = executor;
  }

  public final ExecutorService getExecutor() {
    return executor;
  }

  public synchronized void submit(Runnable task) {
    getExecutor().submit(task);
  }

  private final static class SingleThreadExecutor extends ThreadPoolExecutor {
    public SingleThreadExecutor() {
      // One core and one maximum thread with an unbounded LinkedBlockingQueue, so tasks run one at
      // a time in submission order and the queue never fills up.
      super(1, 1, 0L, TimeUnit.MILLISECONDS,
          new LinkedBlockingQueue<Runnable>());
    }
  }

}
