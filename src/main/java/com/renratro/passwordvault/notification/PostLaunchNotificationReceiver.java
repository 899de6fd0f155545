/*
 * Receives the broadcasts behind the vault's reminder notifications and hands each one to the
 * PostLaunchNotifications constant carried in the intent. A boot broadcast reschedules the pending
 * reminders. Any other intent must carry a Bundle under the notifications key that holds the
 * constant. Its action then chooses whether that constant is displayed, clicked or cleared.
 */
package com.renratro.passwordvault.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

public class PostLaunchNotificationReceiver extends BroadcastReceiver
{
	public static String displayAction = "Display";
	public static String clickAction = "Click";
	public static String clearAction = "Clear";
    public static String statusExtra = "Status";
    public static String notificationsExtra = "notifications";
	private Logger logger = LoggerFactory.getLogger(PostLaunchNotificationReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Alarms do not survive a reboot: the pending reminders are scheduled again.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            PostLaunchNotificationScheduler.scheduleAllOnReboot();
            return;
        }
        // The outer extra is a Bundle whose inner entry uses the same key, matching how
        // PostLaunchNotifications builds its PendingIntents.
        Bundle bundle = intent.getBundleExtra(notificationsExtra);
        if (null == bundle) {
        	logger.debug("Unexpected: Notification Data is Null.");
        	return;
        }
        
        PostLaunchNotifications notification = null;
        try {
        	// A failed read or cast leaves notification null, which the check below logs and
        	// drops.
        	notification = (PostLaunchNotifications) bundle.getSerializable(notificationsExtra);
        }catch(Exception e) {
        	// an unreadable extra is treated as an invalid notification below
        }
       
        if (null == notification) {
        	logger.debug("Unexpected: Notification is Invalid.");
        	return;
        }
        
		String action = intent.getAction();
		if (displayAction.equals(action)) {
			notification.displayNotification();
		}else if (clickAction.equals(action)) {
			notification.onNotificationClicked();
		}else if (clearAction.equals(action)) {
			notification.onNotificationCleared();
		}else {
			logger.debug("Unexpected: action[" + action + "] status[" + notification.name() + "].");
		}
    } 
}
