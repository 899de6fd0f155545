/*
 * Receives the binder of another app's single sign-on service and requests its data with the
 * configured "UnifiedSsoApiKey". The answer, or the exception thrown, is left in the shared
 * one-element arrays for SsoAuthenticator to read.
 */
package com.renratro.passwordvault.provisioning;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renratro.android.lib.common.configuration.ConfigurationManager;
import com.renratro.android.lib.common.util.Latch;
import com.renratro.android.lib.provisioning.sso.ISingleSignOn;
import com.renratro.android.lib.provisioning.sso.SingleSignOn;

class SsoServiceConnection implements ServiceConnection {

    final SsoAuthenticator owner;
    final Latch lock;
    final SingleSignOn[] services;
    final Exception[] errors;
    final Context context;

    SsoServiceConnection(SsoAuthenticator owner, Latch lock, SingleSignOn[] services, Exception[] errors, Context context) {
        this.owner = owner;
        this.lock = lock;
        this.services = services;
        this.errors = errors;
        this.context = context;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            ISingleSignOn sso = ISingleSignOn.Stub.asInterface(iBinder);
            String apiKey = ConfigurationManager.getInstance().getValue("UnifiedSsoApiKey", String.class, null);

            this.services[0] = sso.requestSingleSignOn(apiKey);
        } catch (Exception e) {
            this.errors[0] = e;
        } finally {
            // Unbinding and releasing in finally means the waiting thread wakes after every
            // connection, whether the request succeeded or threw.
            this.context.unbindService(this);
            this.lock.release();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // A disconnect also releases the latch; whatever the arrays hold at that point is what
        // fetchSingleSignOnFrom returns or throws.
        this.lock.release();
    }
}
