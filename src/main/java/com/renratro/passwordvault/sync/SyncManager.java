package com.renratro.passwordvault.sync;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.loginversion.LoginVersionService;
import com.renratro.passwordvault.provisioning.AccountSession;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the cloud backup of the account's logins off the main thread, one sync at a time: logins
 * still without breach hashes get them (premium), unsynced logins go up, and on a full sync the logins of the current login version come down and merge.
 * Listeners hear 0 when a sync starts, 1 when it succeeded and 2 when it failed.
 */
public class SyncManager {
    private static final Logger LOG = LoggerFactory.getLogger(SyncManager.class);
    private static SyncManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<SyncListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean syncing;

    public interface SyncListener {
        default void onStatusChanged(int status, StatusCode statusCode) {
            onSyncStatus(status, statusCode);
        }

        default void onSyncStatus(int status, StatusCode statusCode) {
        }

        default void onError(StatusCode statusCode) {
        }

        default void onStarted() {
        }

        default void onProgress(int progress, int total) {
        }
    }

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /** Uploads the local changes. */
    public void requestSync() {
        startSync(null, false);
    }

    /** Uploads the local changes and merges in the logins stored on the service. */
    public void requestDefaultSync() {
        startSync(null, true);
    }

    /**
     * Queues a sync for an account that has an id; without one there is nothing to back up. The
     * listener, if given, hears this sync as well.
     */
    public void startSync(final SyncListener listener, final boolean download) {
        if (!AccountSession.getInstance().hasAccountId()) {
            return;
        }
        if (listener != null) {
            addListener(listener);
        }
        executor.execute(() -> {
            try {
                sync(download);
            } finally {
                if (listener != null) {
                    removeListener(listener);
                }
            }
        });
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void addListener(SyncListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }

    private void sync(boolean download) {
        syncing = true;
        for (SyncListener listener : listeners) {
            listener.onStarted();
            listener.onStatusChanged(0, StatusCode.OK);
        }
        try {
            LoginSync.refreshLoginInfos();
            LoginSync.uploadLogins();
            if (download) {
                LoginSync.downloadLogins(LoginVersionService.getInstance().fetchCurrentLoginVersion());
            }
            VaultSettings.lastCloudBackup.set(System.currentTimeMillis());
            VaultSettings.lastCloudBackupFailed.set(false);
            syncing = false;
            for (SyncListener listener : listeners) {
                listener.onStatusChanged(1, StatusCode.OK);
            }
        } catch (IOException e) {
            LOG.error("Sync failed.", e);
            StatusCode statusCode = LoginResult.fromException((Context) AppConfiguration.getInstance().get("AppContext"), e).getStatusCode();
            VaultSettings.lastCloudBackupFailed.set(true);
            syncing = false;
            for (SyncListener listener : listeners) {
                listener.onStatusChanged(2, statusCode);
                listener.onError(statusCode);
            }
        }
    }
}
