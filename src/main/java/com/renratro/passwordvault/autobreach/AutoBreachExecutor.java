/*
 * Holds the single JobExecutor, built with the registered application context; both breach job
 * services run their work on its executor.
 */
package com.renratro.passwordvault.autobreach;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.job.JobExecutor;

/**
 * A {@link JobExecutor} wrapper for automatic breach checks.
 */
public class AutoBreachExecutor extends JobExecutor {
    private static AutoBreachExecutor instance;

    private AutoBreachExecutor(Context context) {
        super(context);
    }

    /**
     * The context is read only when the first instance is created, and later calls reuse it.
     */
    public static synchronized AutoBreachExecutor getInstance() {
        if (instance == null) {
            Context context = (Context) AppConfiguration.getInstance().get("AppContext");
            instance = new AutoBreachExecutor(context);
        }
        return instance;
    }
}
