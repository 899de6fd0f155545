/*
 * Wraps NotificationCompat so callers can build, post and remove notifications and register
 * channels through static calls. A caller gets a builder from createBuilder, may add intents or a
 * style to it, then passes it to showNotification with a tag and an id. cancelNotification removes
 * whatever was posted under that same tag and id pair. Every static method hands its work to one
 * shared NotificationCompatHelper instance, which keeps no state.
 */
package com.renratro.passwordvault.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.renratro.pwm.android.sprint.R;

/**
 * Helper class to hide boilerplate and compat code when displaying notifications. Caller need only
 * provide a Context, title/body, and a notification Id.
 */
public class NotificationHelper
{
    private static final NotificationCompatHelper compatHelper = new NotificationCompatHelper();

    public static NotificationCompat.Builder createBuilder(Context context, String title, String body,
                                                       int priority, String channel)
    {
        return compatHelper.buildNotification(context, title, body, priority, channel);
    }

    public static void showNotification(
            Context context,
            NotificationCompat.Builder builder,
            boolean vibrate,
            String tag,
            int id)
    {
        // The builder is built first so the vibrate default can be OR-ed onto the finished
        // Notification, keeping any defaults the builder already set.
        android.app.Notification notification = builder.build();

        if (vibrate)
        {
            notification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
        }

        // Posting again with the same tag and id replaces the shown notification instead of adding
        // a second one.
        compatHelper.postNotification(context, tag, id, notification);
    }

    public static void cancelNotification(
            Context context,
            String tag,
            int id)
    {
        compatHelper.dismissNotification(context, tag, id);
    }

    public static void createChannel(Context context, String channelId, String channelName, String channelDescription) {
        compatHelper.registerChannel(context, channelId, channelName, channelDescription);
    }

    private static class NotificationCompatHelper
    {
        NotificationCompat.Builder buildNotification(
                Context context,
                String title,
                String body,
                int priority,
                String channel)
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel);

            // An empty or null title leaves the title unset on API levels above M; only on M and
            // below is the app name used in its place.
            if (!TextUtils.isEmpty(title))
            {
                builder.setContentTitle(title);
            }
            else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M)
            {
                builder.setContentTitle(context.getString(R.string.app_name));
            }

            if (!TextUtils.isEmpty(body))
            {
                builder.setContentText(body);
            }

            // Auto-cancel removes the notification when the user taps it, and not being ongoing
            // lets the user swipe it away.
            builder
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setColor(context.getResources().getColor(R.color.notification_accent))
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setPriority(priority);

            return builder;
        }

        void postNotification(
                Context context,
                String tag,
                int id,
                android.app.Notification notification)
        {
            NotificationManagerCompat.from(context).notify(tag, id, notification);
        }

        void dismissNotification(Context context, String tag, int id)
        {
            NotificationManagerCompat.from(context).cancel(tag, id);
        }

        void registerChannel(
                Context context,
                String channelId,
                String channelName,
                String channelDescription)
        {
            // Channels exist only from API 26 (O); on older devices this method does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Every channel registered here gets high importance and the same accent light
                // color used for the notification icon.
                NotificationChannel channel =
                        new NotificationChannel(
                                channelId,
                                channelName,
                                NotificationManager.IMPORTANCE_HIGH);

                channel.setDescription(channelDescription);
                channel.enableLights(true);
                channel.setLightColor(context.getResources().getColor(R.color.notification_accent));

                android.app.NotificationManager nm =
                        context.getSystemService(android.app.NotificationManager.class);

                // getSystemService can return null, so the channel is created only when a manager
                // was obtained.
                if (null != nm)
                {
                    nm.createNotificationChannel(channel);
                }

            }
        }
    }
}
