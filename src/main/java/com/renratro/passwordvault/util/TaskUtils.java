package com.renratro.passwordvault.util;

import android.os.AsyncTask;

public final class TaskUtils {

    /**
     * Cancels a task that may be null or already finished, interrupting it if it runs.
     */
    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public static void cancel(AsyncTask<?, ?, ?> task) {
        cancelTask(task);
    }
}
