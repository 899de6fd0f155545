package com.renratro.passwordvault.pushnotification;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.VaultProvisioning;

/**
 * Registers this install's push token with the backend once an account exists, in the background.
 * The account service takes it at /device/token; the unified backend gets it with the account
 * payload instead. A new token (PushMessagingService.onNewToken) clears fcmTokenRegistered.
 */
public class PushRegistrar {

    public static void register(Context context) {
        final Context appContext = context.getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> registerNow(appContext));
    }

    static boolean registerNow(Context context) {
        String token = PushTokenProvider.getToken();
        if (TextUtils.isEmpty(token) || VaultSettings.fcmTokenRegistered.getValue()
                || !AccountSession.getInstance().hasAccountId()) {
            return false;
        }
        ProvisioningManager manager = ProvisioningManager.getInstance(context);
        if (!(manager instanceof VaultProvisioning)) {
            return false;
        }
        try {
            manager.verifyCode(token);
            VaultSettings.fcmTokenRegistered.setValue(true);
            return true;
        } catch (StandardException e) {
            return false;
        }
    }
}
