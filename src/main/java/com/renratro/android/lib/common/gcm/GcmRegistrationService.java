package com.renratro.android.lib.common.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push-registration service that AppStartup registers as "GcmRegistrationService". Google's
 * GCM registration is an outside push service that is not rebuilt here: this plain stand-in only
 * stops itself when started, and the app's push token stays unset.
 */
public class GcmRegistrationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
