/*
 * Robolectric tests of the post-launch reminders: scheduling APP_RECOMMENDATION sets an alarm at
 * the time stored in VaultSettings.recommendationNotification, firing that alarm at
 * PostLaunchNotificationReceiver shows notification 4 under this class's tag, and the
 * notification's content and delete intents go back through the same receiver. The stored time
 * also tracks state: it must read -1 once shown and 0 once cleared, and a boot intent must
 * reschedule a due time already past.
 */
package com.renratro.passwordvault.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.ui.activity.MainActivity;
import com.renratro.passwordvault.ui.activity.RecommendedAppActivity;
import com.renratro.pwm.android.sprint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PostLaunchNotificationsTest {
    private static final String TAG = PostLaunchNotifications.class.getName();
    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // The app keeps the context of the first start in its process: its services are the ones the code uses.
        app = (Application) AppConfiguration.getInstance().get("AppContext");
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = app.getSystemService(NotificationManager.class);
        // A vault exists.
        VaultSettings.verification.setValue("verification");
    }

    /** Fires a PendingIntent of the reminders at their receiver, as the system would. */
    private void fire(PendingIntent pendingIntent) {
        // Runs the receiver with the intent the PendingIntent wraps, read from its shadow.
        new PostLaunchNotificationReceiver().onReceive(app, shadowOf(pendingIntent).getSavedIntent());
    }

    @Test
    public void reminderIsScheduledShownAndItsClickOpensItsScreen() {
        // Taken before scheduling, so the due time can be checked as at least 14 days after it.
        long before = System.currentTimeMillis();
        PostLaunchNotifications.APP_RECOMMENDATION.schedule();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long due = VaultSettings.recommendationNotification.getValue();
        assertEquals(due, alarm.getTriggerAtMs());
        assertTrue(due >= before + TimeUnit.DAYS.toMillis(14));

        fire(alarm.operation);
        Notification shown = shadowOf(notifications).getNotification(TAG, 4);
        assertEquals(app.getString(R.string.notification_view_recommendations_title), shadowOf(shown).getContentTitle());
        // Showing the reminder must set the stored time to -1.
        assertEquals(-1L, VaultSettings.recommendationNotification.getValue());

        // A tap goes through the receiver, which must start MainActivity carrying
        // RecommendedAppActivity as its NextActivity extra.
        fire(shown.contentIntent);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        Intent next = started.getParcelableExtra("NextActivity");
        assertEquals(RecommendedAppActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void clearingCancelsTheReminderAndItsAlarm() {
        PostLaunchNotifications.APP_RECOMMENDATION.schedule();
        fire(alarms.getNextScheduledAlarm().operation);
        Notification shown = shadowOf(notifications).getNotification(TAG, 4);

        // Dismissing must remove the notification, store 0 and leave no alarm.
        fire(shown.deleteIntent);

        assertNull(shadowOf(notifications).getNotification(TAG, 4));
        assertEquals(0L, VaultSettings.recommendationNotification.getValue());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void afterARebootAPastDueReminderIsScheduledForNow() {
        // A due time one day past; after boot the alarm must be later than that and no later than
        // now.
        long past = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        VaultSettings.recommendationNotification.setValue(past);

        new PostLaunchNotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() > past);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis());
    }
}
