package com.renratro.passwordvault;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Sends the local broadcast that asks the home stack to exit.
 */
public final class HomeStackExit
{
    public static void sendExitBroadcast(Context context)
    {
        // A receiver only gets this broadcast if its filter lists this exact action string.
        Intent intent = new Intent("com.renratro.android.home.intent.stack.action.Exit");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
