/*
 * Keeps login page blacklist entries as files in a local store and uploads them to the server,
 * retrying when an upload fails. Each run first saves the entry described by the intent extras, if
 * there is one. It then uploads every stored file in batches and deletes each batch once it is
 * sent. A run makes up to three upload attempts. When the device is offline, it registers a
 * network listener that starts a new run. When all three attempts fail, it reschedules the
 * HttpRetry carried by the intent or creates a fresh retry strategy.
 */
package com.renratro.passwordvault.loginpage;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.renratro.android.lib.common.configuration.ConfigurationHandlers;
import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryManager;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;
import com.renratro.android.lib.common.persistence.filestore.ObjectFileStore;
import com.renratro.android.lib.common.persistence.filestore.StoreConfig;
import com.renratro.android.lib.common.receivers.NetworkChangedReceiver;
import com.renratro.android.lib.common.util.NetworkUtils;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stores login page blacklist entries locally and uploads them to the server.
 */
public class LoginPageService extends JobIntentService
{
    private Logger logger = LoggerFactory.getLogger(LoginPageService.class);

    public static void enqueue(Context context, Intent intent)
    {
        // JobIntentService needs the same job ID every time work is queued for one service class.
        // All callers go through this method, so they all use 30.
        enqueueWork(context, LoginPageService.class, 30, intent);
    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        ObjectFileStore<String> fileStore = new ObjectFileStore<>();
        StoreConfig storeConfig = createBlacklistConfig();
        // Intents from the network listener or the retry listener carry no page extras. Those runs
        // store nothing new and only upload the backlog.
        saveRule(fileStore, storeConfig, intent);
        List<File> files = fileStore.findFiles(storeConfig);
        if (files.size() == 0)
        {
            // With nothing stored there is nothing to retry, so any pending schedule is dropped.
            HttpRetryManager.getInstance().cancelAllForProcessor("LoginPageRetryProcessor");
            return;
        }

        for (int i = 0; i < 3; i++)
        {
            // Back-off 5 seconds between each retry.
            if (i > 0)
            {
                sleep(TimeUnit.SECONDS.toMillis(5));
            }

            // Don't try to upload data unless we have network connection.
            // Register network listener.
            if (!NetworkUtils.isConnected(this))
            {
                // Unregistering by class before registering keeps repeated offline runs from
                // stacking listeners. This path returns without rescheduling or cancelling the
                // retry.
                ConfigurationHandlers.getInstance().unregister("NetworkChangedHandler", NetworkChangedListener.class);
                ConfigurationHandlers.getInstance().register("NetworkChangedHandler", new NetworkChangedListener());

                // The network listener starts the service again.
                return;
            }

            // Batch upload all blacklist files to the server.
            try
            {
                // sendInBatches removes uploaded files from the files list. A later attempt in
                // this loop therefore resends only the files that were not yet sent.
                sendInBatches(fileStore, files);
                // Clean up retries if they exist.
                HttpRetryManager.getInstance().cancelAllForProcessor("LoginPageRetryProcessor");
                return;
            }
            catch (Exception e)
            {
                logger.error("Error while sending screen rules to server.", e);
            }
        }

        // If we get here, trigger http retry logic.
        HttpRetry retry = (HttpRetry) intent.getSerializableExtra("com.renratro.pwm.android.sprint.intent.event.extra.HttpRetry");
        if (retry != null)
        {
            // Runs started by LoginPageRetryListener carry their HttpRetry, which is rescheduled.
            // Any other run replaces the schedule with one that starts after 5 minutes, begins at
            // a 5-minute interval, doubles it up to 8 hours and stops after 14 days.
            retry.reschedule();
        }
        else
        {
            // Remove existing strategy.
            HttpRetryManager.getInstance().cancelAllForProcessor("LoginPageRetryProcessor");

            // Create a new one.
            HttpRetryManager.getInstance().schedule(new HttpRetryStrategy.Builder()
                                                  .setProcessor("LoginPageRetryProcessor")
                                                  .setStartDelay(TimeUnit.MINUTES.toMillis(5))
                                                  .setInitialInterval(TimeUnit.MINUTES.toMillis(5))
                                                  .setBackoffMultiplier(2.0)
                                                  .setMaxInterval(TimeUnit.HOURS.toMillis(8))
                                                  .setMaxElapsedTime(TimeUnit.DAYS.toMillis(14))
                                                  .build());
        }
    }

    private void sendInBatches(ObjectFileStore<String> fileStore, List<File> files)
            throws IOException
    {
        List<File> batch = new ArrayList<>(20);
        // Files are taken from the end of the list so that dropLast can later remove exactly the
        // files just sent. With 45 files, indexes 44 to 25 make the first batch, 24 to 5 the
        // second, and 4 to 0 a final batch of 5 that is flushed when i reaches 0.
        for (int i = files.size() - 1; i >= 0; i--)
        {
            batch.add(files.get(i));
            if (batch.size() >= 20 || i <= 0)
            {
                // If the upload throws, the batch stays in files and on disk, and the exception
                // propagates to the attempt loop.
                uploadAndDelete(fileStore, batch);
                dropLast(files, batch.size());
                batch.clear();
            }
        }
    }

    private void saveRule(ObjectFileStore<String> fileStore, StoreConfig config, Intent intent)
    {
        // With no usable extras there is nothing to save, and the run continues to the upload
        // step.
        LoginPage loginPage = pageFromIntent(intent);
        if (loginPage == null)
        {
            return;
        }
        try
        {
            // Save rule locally.
            Gson gson = new Gson();
            // The page is stored as its JSON form, for example {"id":"pkg-Main"}.
            // BlacklistUploader later writes it into the array unchanged.
            fileStore.saveObject(config, gson.toJson(loginPage));
        }
        catch (Exception e)
        {
            // A failed save is only logged, and files stored earlier are still uploaded.
            logger.error("Error while saving screen rule.", e);
        }
    }

    private LoginPage pageFromIntent(Intent intent)
    {
        // A URL wins over a package name when both extras are present.
        String url = intent.getStringExtra("com.renratro.pwm.android.sprint.intent.event.extra.Url");
        if (url != null)
        {
            return new LoginPage(url);
        }

        String packageName = intent.getStringExtra("com.renratro.pwm.android.sprint.intent.event.extra.PackageName");
        if (packageName == null)
        {
            return null;
        }

        // The package name is the blacklist id; the activity name is appended when present.
        String loginPageId = packageName;
        String activityName = intent.getStringExtra("com.renratro.pwm.android.sprint.intent.event.extra.ActivityName");
        if (activityName != null)
        {
            // Package "pkg" with activity "Main" gives the id "pkg-Main".
            loginPageId += "-" + activityName;
        }
        return new LoginPage(loginPageId);
    }

    public static StoreConfig createBlacklistConfig()
    {
        StoreConfig config = new StoreConfig();
        // Saving and listing both use this config, so the directory and prefix must stay the same
        // for stored files to be found.
        config.directory = "loginpage";
        config.prefix = "blacklist";
        return config;
    }

    private void uploadAndDelete(ObjectFileStore<String> fileStore, List<File> files)
            throws IOException
    {
        List<String> blacklist = fileStore.loadAll(files);
        BlacklistUploader uploader = new BlacklistUploader(this);
        uploader.uploadBlacklist(blacklist);

        // Delete blacklist files.
        for (File file : files)
        {
            // Files are deleted only after uploadBlacklist returns without throwing.
            file.delete();
        }
    }

    private void dropLast(List<?> list, int batchSize)
    {
        // Remove the last batchSize items from the list.
        final int stop = list.size() - batchSize;
        for (int i = list.size() - 1; i >= stop; i--)
        {
            list.remove(i);
        }
    }

    private void sleep(long delay)
    {
        try
        {
            // An interrupt only cuts the pause short, and the next attempt goes ahead.
            Thread.sleep(delay);
        }
        catch (InterruptedException ignored)
        {

        }
    }

    private static final class NetworkChangedListener implements NetworkChangedReceiver.NetworkChangeHandler
    {
        @Override
        public void onNetworkChanged(Context context)
        {
            // Unregister this listener.
            ConfigurationHandlers.getInstance().unregister("NetworkChangedHandler", this);

            // Kick off the service again.
            Intent intent = new Intent(context, LoginPageService.class);
            enqueue(context, intent);
        }
    }
}
