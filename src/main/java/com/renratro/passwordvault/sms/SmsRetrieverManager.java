/*
 * A single shared instance fans SMS retriever events out to the registered listeners.
 * startRetriever asks Play services to begin listening and tells each listener at once, before the
 * returned task completes. SmsBroadcastReceiver then calls the package-private onMessage or
 * onTimeout. Because the list is copy-on-write, a listener can remove itself during a callback
 * without breaking the loop.
 */
package com.renratro.passwordvault.sms;

import android.content.Context;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the SMS retriever after a code was requested, and hands what SmsBroadcastReceiver gets
 * (the code, or a timeout) to the listening screens.
 */
public class SmsRetrieverManager {

    private static final SmsRetrieverManager instance = new SmsRetrieverManager();

    private final List<SmsListener> listeners = new CopyOnWriteArrayList<>();

    public static SmsRetrieverManager getInstance() {
        return instance;
    }

    public void addListener(SmsListener listener) {
        // Null and duplicate registrations are skipped, so each listener hears each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SmsListener listener) {
        listeners.remove(listener);
    }

    public void startRetriever(Context context) {
        SmsRetriever.getClient(context).startSmsRetriever();
        for (SmsListener listener : listeners) {
            listener.onRetrievalStarted();
        }
    }

    void onMessage(String code) {
        for (SmsListener listener : listeners) {
            listener.onMessage(code);
        }
    }

    void onTimeout() {
        for (SmsListener listener : listeners) {
            listener.onTimeout();
        }
    }

    public interface SmsListener {
        void onRetrievalStarted();

        void onTimeout();

        void onMessage(String code);
    }
}
