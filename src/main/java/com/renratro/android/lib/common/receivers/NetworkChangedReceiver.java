/*
 * Notifies every NetworkChangeHandler registered in ConfigurationHandlers under
 * "NetworkChangedHandler" whenever a broadcast with a non-null action arrives.
 */
package com.renratro.android.lib.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.lib.common.configuration.ConfigurationHandlers;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

public class NetworkChangedReceiver extends BroadcastReceiver {

    private final Logger logger = LoggerFactory.getLogger(NetworkChangedReceiver.class);

    public NetworkChangedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Only a null action is rejected. Any other action, whatever its value, triggers all
        // handlers.
        if (action == null) {
            return;
        }
        // Each handler runs in its own try block. An exception is logged with the handler's class
        // name, and the remaining handlers are still notified.
        for (NetworkChangeHandler handler : (ConfigurationHandlers.getInstance().<NetworkChangeHandler>getHandlers("NetworkChangedHandler"))) {

            try {
                logger.debug("Notifying network change handler %s", handler.getClass().getName());
                handler.onNetworkChanged(context);
            } catch (Exception e) {
                logger.error("Unable to handle network change using %s", e, handler.getClass().getName());
            }
        }
    }

    /**
     * Implemented by handlers registered under "NetworkChangedHandler". They receive only the
     * Context, not the intent.
     */
    public static interface NetworkChangeHandler {
        void onNetworkChanged(Context context);
    }
}
