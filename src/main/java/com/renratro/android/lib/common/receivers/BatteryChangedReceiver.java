/*
 * Passes battery and power broadcasts to every BatteryListener registered in ConfigurationHandlers
 * under "BatteryChangedHandler". The action string picks which callback is called. Actions other
 * than the five handled are ignored.
 */
package com.renratro.android.lib.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.ConfigurationHandlers;

public class BatteryChangedReceiver extends BroadcastReceiver {


    /**
     * Base class with empty callbacks, so a listener overrides only the events it cares about.
     */
    public static class BatteryListener {
        public void onPowerConnected(Context context, Intent intent) {

        }

        public void onPowerDisconnected(Context context, Intent intent) {

        }

        public void onBatteryLow(Context context, Intent intent) {

        }

        public void onBatteryOkay(Context context, Intent intent) {

        }

        public void onBatteryChanged(Context context, Intent intent) {

        }
    }

    public BatteryChangedReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing intent or an empty action ends the method before any listener is looked up.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Listeners are called one after another in the order getHandlers returns them. No
        // exception handling wraps the calls, so an exception from one listener propagates out of
        // onReceive.
        for (BatteryListener listener : ConfigurationHandlers.getInstance().<BatteryListener>getHandlers("BatteryChangedHandler")) {
            // The action is compared against the Intent constants for each listener. At most one
            // callback runs per listener per broadcast.
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                listener.onPowerConnected(context, intent);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                listener.onPowerDisconnected(context, intent);
            } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
                listener.onBatteryLow(context, intent);
            } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
                listener.onBatteryOkay(context, intent);
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                listener.onBatteryChanged(context, intent);
            }
        }
    }



}
