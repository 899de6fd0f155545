package com.renratro.android.lib.analytics;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs analytics work off the caller's thread, one task at a time and in order.
 */
public class AnalyticsExecutor implements Executor
{
    private static final AnalyticsExecutor instance = new AnalyticsExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AnalyticsExecutor getInstance()
    {
        return instance;
    }

    @Override
    public void execute(Runnable task)
    {
        executor.execute(task);
    }
}
