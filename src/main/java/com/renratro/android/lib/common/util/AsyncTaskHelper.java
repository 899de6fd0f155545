/*
 * Cancels an AsyncTask and lets it be interrupted if it is running; a null task is ignored.
 */
package com.renratro.android.lib.common.util;

import android.os.AsyncTask;

public class AsyncTaskHelper {
    public static void cancel(AsyncTask<?, ?, ?> task) {
        if (task != null) {
            task.cancel(true);
        }
    }
}
