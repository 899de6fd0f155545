/*
 * Finishes the activity it holds only for the home-stack Exit action; null intents and other
 * actions leave the screen open.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the unlock screen when the home stack exits.
 */
class ExitBroadcastReceiver extends BroadcastReceiver {

    final MasterPasswordActivity activity;

    ExitBroadcastReceiver(MasterPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked here as well, whatever filter the receiver was registered with.
        if (intent != null && "com.renratro.android.home.intent.stack.action.Exit".equals(intent.getAction())) {
            activity.finish();
        }
    }

}
