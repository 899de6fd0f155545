/*
 * Turns a push payload into a tappable notification. shouldIgnore screens out payloads that have
 * neither a type nor a subtype. showNotification falls back to default title and body strings,
 * makes sure the "push" channel exists, and attaches a launch intent that carries the raw content
 * string. NOTIFICATION_ID is used both as the notification id and as the PendingIntent request
 * code.
 */
package com.renratro.passwordvault.pushnotification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.accountrecovery.ChangePasswordActivity;
import com.renratro.passwordvault.notification.NotificationHelper;
import com.renratro.passwordvault.ui.activity.SplashActivity;
import com.renratro.pwm.android.sprint.R;

/**
 * Posts a push message as notification 304, tagged with this class's simple name. Tapping a login
 * alert opens ChangePasswordActivity; any other opens SplashActivity with the raw content, which
 * routes by the payload's type.
 */
public class PushNotificationUtils {

    public static final int NOTIFICATION_ID = 304;

    /**
     * A payload without a type or subtype carries nothing to act on.
     */
    public static boolean shouldIgnore(PushPayload payload) {
        // A payload is ignored only when both fields are null or empty, so a payload with just a
        // subtype is kept.
        return payload == null || (TextUtils.isEmpty(payload.type) && TextUtils.isEmpty(payload.subtype));
    }

    /**
     * The payload must not be null, because its fields are read directly.
     */
    static void showNotification(Context context, String content, PushPayload payload) {
        String title = TextUtils.isEmpty(payload.title) ? context.getString(R.string.push_notification_title) : payload.title;
        String body = TextUtils.isEmpty(payload.body) ? context.getString(R.string.push_notification_body) : payload.body;
        // The channel's name and description both take this message's resolved title.
        NotificationHelper.createChannel(context, "push", title, title);
        NotificationCompat.Builder builder = NotificationHelper.createBuilder(context, title, body,
                NotificationCompat.PRIORITY_DEFAULT, "push");
        // Only a LOGIN_ALERT payload adds the source and the stored username as extras; any other
        // type goes to the splash screen with no extras beyond content.
        Intent intent = "LOGIN_ALERT".equals(payload.type)
                ? new Intent(context, ChangePasswordActivity.class)
                        .putExtra("com.renratro.android.password.vault.activity.extra.Source", "Notification")
                        .putExtra("com.renratro.android.password.vault.activity.extra.Email", VaultSettings.username.get())
                : new Intent(context, SplashActivity.class);
        // Both targets receive the unparsed JSON string, so the receiving screen can parse it
        // again.
        intent.putExtra("content", content);
        // NEW_TASK is required to start an activity from a notification. CLEAR_TOP reuses an
        // instance of the target that is already in the task and drops the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes a later message for the same target activity replace the
        // extras of the existing PendingIntent instead of reusing the old ones.
        builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        // Tapping the notification also dismisses it.
        builder.setAutoCancel(true);
        NotificationHelper.showNotification(context, builder, true, PushNotificationUtils.class.getSimpleName(), NOTIFICATION_ID);
    }
}
