/*
 * Finishes the activity it holds when it receives a broadcast whose action is the home stack Exit
 * action. A null intent or any other action is ignored.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ExitBroadcastReceiver2 extends BroadcastReceiver {

    final BaseAppCompatActivity activity;

    ExitBroadcastReceiver2(BaseAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ( intent != null && "com.renratro.android.home.intent.stack.action.Exit".equals(intent.getAction()) ) {
            activity.finish();
        }
    }

}
