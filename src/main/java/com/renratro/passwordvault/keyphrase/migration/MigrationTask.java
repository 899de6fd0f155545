/*
 * Runs a migration step from a MigrationCallback on an AsyncTask background thread, with start and
 * finish notifications around it. onPreExecute calls onMigrationStarted on the main thread,
 * doInBackground calls migrate and turns the outcome into a LoginResult, and onPostExecute hands
 * that result to onMigrationFinished. A null callback turns every step into a no-op.
 */
package com.renratro.passwordvault.keyphrase.migration;

import android.content.Context;
import android.os.AsyncTask;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.LoginResult;

import java.io.IOException;

public class MigrationTask extends AsyncTask<Void, Void, LoginResult>
{
    private Context context;
    private MigrationCallback callback;
    private final Logger logger = LoggerFactory.getLogger(MigrationTask.class);

    public MigrationTask(Context context, MigrationCallback callback)
    {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected LoginResult doInBackground(Void... params)
    {
        try
        {
            // With no callback, nothing migrates, but the task still returns the success result
            // below.
            if (callback != null)
            {
                callback.migrate();
            }
        }
        catch (IOException e)
        {
            logger.debug("Exception in Migration Flow: " + e.getMessage());
            // Only IOException becomes a LoginResult. Any other exception from migrate is not
            // caught here.
            return LoginResult.fromException(context, e);
        }

        // The null in place of an exception is what separates this success result from the
        // fromException result above.
        return new LoginResult(context, null);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        if (callback != null)
        {
            callback.onMigrationStarted();
        }
    }

    @Override
    protected void onPostExecute(LoginResult loginResult)
    {
        super.onPostExecute(loginResult);
        if (callback != null)
        {
            callback.onMigrationFinished(loginResult);
        }
    }

    /**
     * Under AsyncTask, migrate runs on the worker thread, while the two notification methods run
     * on the main thread.
     */
    public interface MigrationCallback
    {
        void onMigrationStarted();

        void onMigrationFinished(LoginResult loginResult);

        void migrate() throws IOException;
    }
}
