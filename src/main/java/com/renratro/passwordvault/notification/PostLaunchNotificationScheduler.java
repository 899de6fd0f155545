/*
 * Cancels the reminder notifications defined in PostLaunchNotifications, restores them after a
 * reboot, and reschedules them a single time. The integer setting postLaunchNotificationStatus
 * gates reschedulePending. Values above -1 and exactly -1 each take their own path. Both paths,
 * like scheduleAllOnReboot, store -2, so later calls to reschedulePending do nothing.
 */
package com.renratro.passwordvault.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.util.SystemServiceUtils;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.util.AccessibilityUtils;

public class PostLaunchNotificationScheduler
{
	    
    /**
     * Covers CREATE_ACCOUNT, APP_RECOMMENDATION, ENABLE_FINGERPRINT, INBOX_SCAN and
     * INCOMPLETE_RECORDS; AUTO_BREACH_NOTIFICATION is not listed.
     */
    public static void cancelAll() {
    	PostLaunchNotifications.CREATE_ACCOUNT.cancelNotification();
    	PostLaunchNotifications.APP_RECOMMENDATION.cancelNotification();
    	PostLaunchNotifications.ENABLE_FINGERPRINT.cancelNotification();
    	PostLaunchNotifications.INBOX_SCAN.cancelNotification();
    	PostLaunchNotifications.INCOMPLETE_RECORDS.cancelNotification();
	}

    /**
     * Each constant restores its alarm from the time it stored, or fires at once if that time has
     * already passed.
     */
    public static void scheduleAllOnReboot() {
    	PostLaunchNotifications.CREATE_ACCOUNT.scheduleOnReboot();
        PostLaunchNotifications.APP_RECOMMENDATION.scheduleOnReboot();
        PostLaunchNotifications.ENABLE_FINGERPRINT.scheduleOnReboot();
        PostLaunchNotifications.INBOX_SCAN.scheduleOnReboot();
        PostLaunchNotifications.INCOMPLETE_RECORDS.scheduleOnReboot();

    	VaultSettings.postLaunchNotificationStatus.setValue(-2);
	}

    public static void reschedulePending()
    {
        // On a rooted device nothing is rescheduled and the status setting is left unchanged.
        if(VaultSettings.deviceRooted.getValue()) {
            return;
        }

    	int result = VaultSettings.postLaunchNotificationStatus.getValue();
    	if (result > -1) {
			// Clear any legacy notification and pending alarm before rescheduling
			Context ctx = (Context) AppConfiguration.getInstance().get("AppContext");
			// None of the enum constants returns id 0, so this removes only a notification posted
			// under the shared tag with id 0.
			NotificationHelper.cancelNotification(ctx, PostLaunchNotifications.class.getName(), 0);

    		AlarmManager alarmManager = (AlarmManager) SystemServiceUtils.getSystemService(ctx, Context.ALARM_SERVICE);
    		// Request code 0 and the display action identify the alarm to cancel.
    		// FLAG_UPDATE_CURRENT creates the PendingIntent if none exists, so both cancel calls
    		// always have a target.
    		PendingIntent intent = createPendingIntent(ctx, PostLaunchNotificationReceiver.displayAction, 0);
    		alarmManager.cancel(intent);
    		intent.cancel();
    		
    		// Schedule the account reminder if a vault exists but no account has been created
            if (AccessibilityUtils.hasStoredValue() && !AccountSession.getInstance().hasAccountId()) {
            	PostLaunchNotifications.CREATE_ACCOUNT.schedule();
            }
   
            VaultSettings.postLaunchNotificationStatus.setValue(-2);
    	}
    	else if(result == -1)
	    	{
	    		// schedule() still checks CREATE_ACCOUNT's preconditions, so the alarm is set only
	    		// when they hold.
	    		PostLaunchNotifications.CREATE_ACCOUNT.schedule();

	        VaultSettings.postLaunchNotificationStatus.setValue(-2);
	    	}
	    }

    private static PendingIntent createPendingIntent(Context context, String action, int status) {
    	Intent launcherIntent = new Intent(context, PostLaunchNotificationReceiver.class);
    	launcherIntent.setAction(action);
    	launcherIntent.putExtra(PostLaunchNotificationReceiver.statusExtra, status);
		
        return PendingIntent.getBroadcast(context, status, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
