/*
 * Undoes a scheduled service alarm: it looks up an existing PendingIntent and, only if one exists,
 * removes its alarm and then cancels the PendingIntent itself.
 */
package com.renratro.android.lib.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentUtils {
    /**
     * Cancels the service PendingIntent of that intent and request code, and its alarm.
     */
    public static void cancelPendingIntent(Context context, Intent intent, int requestCode) {
        // FLAG_NO_CREATE returns null instead of making a new PendingIntent, so nothing is created
        // just to be cancelled. The intent and requestCode must match those used when scheduling.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) SystemServiceUtils.getService(context, Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
