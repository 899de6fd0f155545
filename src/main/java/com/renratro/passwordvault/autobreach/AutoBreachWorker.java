/*
 * WorkManager entry point for the delayed retry that runCheckWithRetry queues after its quick
 * attempts fail. It runs the check only when one is due, and its input decides whether that run
 * may retry.
 */
package com.renratro.passwordvault.autobreach;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

public class AutoBreachWorker extends Worker {
    private final Logger logger = LoggerFactory.getLogger(AutoBreachWorker.class);

    public AutoBreachWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        logger.info("AutoBreachWorker is attempting to do task...");

        boolean retryRequested = false;
        boolean isAutoBreachCheckDue = AutoBreachChecker.getInstance().isCheckDue();

        if (isAutoBreachCheckDue) {
            Data inputData = getInputData();
            // Missing input or a missing RETRY_ON_FAILURE key allows retries; the delayed request
            // sets the key to false, which gives a single attempt.
            retryRequested = inputData == null ||
                    inputData.getBoolean("RETRY_ON_FAILURE", true);

            AutoBreachChecker.getInstance().runCheckWithRetry(retryRequested);
            // Returns success whatever the check's outcome; failure only means no check was due or
            // one was already running.
            return ListenableWorker.Result.success();
        } else {
            logger.info("Scan is not yet ready to be executed. Time lapse is not met or task is currently running.");
            return ListenableWorker.Result.failure();
        }
    }
}
