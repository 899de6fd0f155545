/*
 * Defines each reminder notification as an enum constant that supplies its timing, preconditions,
 * texts, id, stored setting and click handling, while shared methods schedule, display and cancel
 * it. scheduleNotification stores the absolute fire time in the constant's LongSetting and sets an
 * RTC alarm. That alarm's PendingIntent, built by getPendingIntent, carries the constant to
 * PostLaunchNotificationReceiver, which then calls displayNotification, onNotificationClicked or
 * onNotificationCleared. The stored setting doubles as state: a time means scheduled, 0 cancelled
 * and -1 displayed, and scheduleOnReboot reads it after a reboot. Every PendingIntent of a
 * constant uses its notification id as request code and differs only by action.
 */
package com.renratro.passwordvault.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.util.SystemServiceUtils;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.autobreach.AutoBreachState;
import com.renratro.passwordvault.BreachDetectionCheck;
import com.renratro.passwordvault.csid.CSIDCredentialCheckActivity;
import com.renratro.passwordvault.csid.CsidCheckManager;
import com.renratro.passwordvault.emailscanner.ImportAccountsActivity;
import com.renratro.passwordvault.fingerprint.FingerprintSetupActivity;
import com.renratro.passwordvault.fingerprint.FingerprintState;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.ui.activity.MainActivity;
import com.renratro.passwordvault.ui.activity.OnBoardingActivity;
import com.renratro.passwordvault.ui.activity.RecommendedAppActivity;
import com.renratro.passwordvault.ui.activity.UpsellActivity;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;

import java.util.concurrent.TimeUnit;

public enum PostLaunchNotifications
{
	CREATE_ACCOUNT {
		@Override
		long getNotificationInterval() {
			// First notification after 12 hours
			return TimeUnit.HOURS.toMillis(12);
		}
		
		@Override
		boolean isPreConditionsMet() {
			Context context = (Context) AppConfiguration.getInstance().get("AppContext");
			boolean hasKpInput = context.getResources().getBoolean(R.bool.SetupKeyPhraseRequired);
			boolean isNotifyNeeded = true;
			// Notifies only while no account id exists and the subscription type is
			// AccountCreation; when the SetupKeyPhraseRequired resource is true, a stored value is
			// also required.
			if (hasKpInput) {
				isNotifyNeeded = !(AccountSession.getInstance().hasAccountId() || !AccessibilityUtils.hasStoredValue() ||
						!AccountSession.getInstance().isSubscriptionType("AccountCreation"));
			}else {
				isNotifyNeeded = !(AccountSession.getInstance().hasAccountId() ||
						!AccountSession.getInstance().isSubscriptionType("AccountCreation"));
			}
			return isNotifyNeeded;
		}
		
		@Override
		VaultSettings.LongSetting getAppSetting() {
			return VaultSettings.createAccountNotification;
		}
		// Clearing cancels the state and alarm, then queues the next reminder 14 days later rather
		// than after the 12-hour first interval.
		@Override
		public void onNotificationCleared() {
			cancelNotification();
			// Adds our next notification to the queue
			PostLaunchNotifications.CREATE_ACCOUNT.scheduleNotification(System.currentTimeMillis() + getRecurringNotificationInterval());
		}
		
		@Override
		public void onNotificationClicked() {
			super.onNotificationClicked();

			// Flipping this flag makes the next reminder use the other title and message pair, so
			// each click switches between the _1 and _2 texts.
			boolean newValue = !VaultSettings.createAccountNotificationText.getValue();
			VaultSettings.createAccountNotificationText.setValue(newValue);

			Context ctx = (Context) AppConfiguration.getInstance().get("AppContext");
			// With a stored value, MainActivity is started with an UpsellActivity intent in its
			// NextActivity extra; without one, OnBoardingActivity starts. Both cases clear the
			// existing task.
			if (AccessibilityUtils.hasStoredValue()) {
				Intent nextActivity = new Intent(ctx, UpsellActivity.class);
				nextActivity.putExtra("com.renratro.android.password.vault.activity.extra.SetupAccountSource", "Notification");
				Intent launchIntent = new Intent(ctx, MainActivity.class);
				launchIntent.putExtra("NextActivity", nextActivity);
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ctx.startActivity(launchIntent);
			} else {
				Intent launchIntent = new Intent(ctx, OnBoardingActivity.class);
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ctx.startActivity(launchIntent);
			}
		}
		
		@Override
		int getNotificationId() {
			return STATUS_ACCOUNT;
		}
		
		@Override
		int getMessageResId() {
			if (VaultSettings.createAccountNotificationText.getValue()) {
				return R.string.notification_setup_account_1;
			}
			return R.string.notification_setup_account_2;
		}
		
		@Override
		int getStringTitleResId() {
			if (VaultSettings.createAccountNotificationText.getValue()) {
				return R.string.notification_setup_account_title_1;
			}
			return R.string.notification_setup_account_title_2;
		}
		
		@Override
		String getTypeName() {
			return "CreateAccount";
		}
		
		@Override
		public void displayNotification() {
			// The preconditions are checked again here because they can change while the alarm
			// waits.
			if (!isPreConditionsMet()) {
				return;
			}
			super.displayNotification();

			// Once displayed, schedule the recurring reminder starting now
			Context mContext = (Context) AppConfiguration.getInstance().get("AppContext");
			// super.displayNotification left the setting at -1; cancelling the old alarm and
			// scheduling again replaces it with the next fire time. Example: displayed at time T,
			// the next alarm is T + 1,209,600,000 ms (14 days), and that time is stored.
			PostLaunchNotifications.CREATE_ACCOUNT.cancelScheduledAlarm(mContext);
			PostLaunchNotifications.CREATE_ACCOUNT.scheduleNotification(System.currentTimeMillis() + getRecurringNotificationInterval());
		}
		
		private long getRecurringNotificationInterval() {
			// One notification every 14 days
			return TimeUnit.DAYS.toMillis(14);
		}
	},
	
	APP_RECOMMENDATION {
		@Override
		long getNotificationInterval() {
			// One notification every 14 days
			return TimeUnit.DAYS.toMillis(14);
		}
		
		@Override
		boolean isPreConditionsMet() {
			// Requires a stored value and at most two active logins; with a third active login,
			// scheduleNotification skips this constant.
			return (AccessibilityUtils.hasStoredValue() && new LoginStore().countActiveLogins() <= 2);
		}
		
		@Override
		VaultSettings.LongSetting getAppSetting() {
			return VaultSettings.recommendationNotification;
		}
		
		@Override
		public void onNotificationClicked() {
			super.onNotificationClicked();
			Context mContext = (Context) AppConfiguration.getInstance().get("AppContext");
			// MainActivity starts in a cleared new task and receives the RecommendedAppActivity
			// intent in its NextActivity extra.
			Intent launchIntent = new Intent(mContext, MainActivity.class);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			launchIntent.putExtra("NextActivity", new Intent(mContext, RecommendedAppActivity.class));
			mContext.startActivity(launchIntent);
		}
		
		@Override
		int getMessageResId() {
			return R.string.notification_view_recommendations;
		}
		
		@Override
		int getStringTitleResId() {
			return R.string.notification_view_recommendations_title;
		}
		
		@Override
		int getNotificationId() {
			return STATUS_RECOMMENDATION;
		}
		
		@Override
		String getTypeName() {
			return "AppRecommendation";
		}
	},
	
	ENABLE_FINGERPRINT {
		@Override
		long getNotificationInterval() {
			// One notification every 72 hours
			return TimeUnit.HOURS.toMillis(72);
		}
		
		@Override
		boolean isPreConditionsMet() {
			// Requires a stored value, FingerprintState.isEnabled() true and
			// FingerprintState.hasCipher() false.
			return AccessibilityUtils.hasStoredValue() && FingerprintState.isEnabled() && !FingerprintState.hasCipher();
		}
		
		@Override
		VaultSettings.LongSetting getAppSetting() {
			return VaultSettings.fingerPrintNotification;
		}
		
		@Override
		public void onNotificationClicked() {
			super.onNotificationClicked();
			Context mContext = (Context) AppConfiguration.getInstance().get("AppContext");
			Intent launchIntent = new Intent(mContext, MainActivity.class);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			launchIntent.putExtra("NextActivity", new Intent(mContext, FingerprintSetupActivity.class));
			mContext.startActivity(launchIntent);
		}
		
		@Override
		int getMessageResId() {
			return R.string.notification_view_setup_fingerprint;
		}
		
		@Override
		int getStringTitleResId() {
			return R.string.app_name;
		}
		
		@Override
		int getNotificationId() {
			return STATUS_FINGERPRINT;
		}
		
		@Override
		String getTypeName() {
			return "EnableFingerPrint";
		}
		
	},
	
	INBOX_SCAN {
		@Override
		long getNotificationInterval() {
			// One notification every 4 days
			return TimeUnit.HOURS.toMillis(96);
		}
		
		@Override
		boolean isPreConditionsMet() {
			// Scheduling stops once emailScanSuccessful is true or the feature flag reports inbox
			// scan as unsupported.
			return AccessibilityUtils.hasStoredValue() && !VaultSettings.emailScanSuccessful.getValue() &&
					FeatureFlags.isInboxScanSupported();
		}
		
		@Override
		VaultSettings.LongSetting getAppSetting() {
			return VaultSettings.inboxScanNotification;
		}
		
		@Override
		public void onNotificationClicked() {
			// When the feature is unsupported the click is ignored entirely, with no analytics
			// event and no activity launch.
			if (!FeatureFlags.isInboxScanSupported()) {
				return;
			}
			
			super.onNotificationClicked();
			Context mContext = (Context) AppConfiguration.getInstance().get("AppContext");
			Intent launchIntent = new Intent(mContext, MainActivity.class);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			launchIntent.putExtra("NextActivity", new Intent(mContext, ImportAccountsActivity.class));
			mContext.startActivity(launchIntent);
		}
		
		@Override
		public void displayNotification() {
			// Unlike the base method, display is skipped if the preconditions no longer hold when
			// the alarm fires.
			if (!isPreConditionsMet()) {
				return;
			}
			super.displayNotification();
		}
		
		@Override
		int getMessageResId() {
			return R.string.notification_view_inbox_scan;
		}
		
		@Override
		int getStringTitleResId() {
			return R.string.app_name;
		}
		
		@Override
		int getNotificationId() {
			return STATUS_INBOX_SCAN;
		}
		
		@Override
		String getTypeName() {
			return "InboxScan";
		}

	},
	
	INCOMPLETE_RECORDS {
		@Override
		long getNotificationInterval() {
			// One notification every 14 days
			return TimeUnit.DAYS.toMillis(14);
		}
		
		@Override
		boolean isPreConditionsMet() {
			// Requires at least one partial login in the current session.
			return AccessibilityUtils.hasStoredValue()
					&& !new LoginInfoStore().getLoginsByType(SessionManager.getSessionKey(), LoginInfo.TYPE_PARTIAL).isEmpty();
		}
		
		@Override
		VaultSettings.LongSetting getAppSetting() {
			return VaultSettings.incompleteRecordsNotification;
		}
		
		@Override
		public void onNotificationClicked() {
			super.onNotificationClicked();
			Context mContext = (Context) AppConfiguration.getInstance().get("AppContext");
			Intent launchIntent = new Intent(mContext, MainActivity.class);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Opens MainActivity with no NextActivity extra.
			mContext.startActivity(launchIntent);
		}
		
		@Override
		public AnalyticsEvent.Builder getAnalyticsEvent() {
			// Only the view event gets withWindow(2); the click event in the base
			// onNotificationClicked is built separately and does not carry it.
			return super.getAnalyticsEvent().withWindow(2);
		}
		
		@Override
		int getMessageResId() {
			return R.string.notification_incomplete_records_24;
		}
		
		@Override
		int getStringTitleResId() {
			return R.string.notification_incomplete_records_24_title;
		}
		
		@Override
		int getNotificationId() {
			return STATUS_INCOMPLETE_RECORDS;
		}
		
		@Override
		String getTypeName() {
			return "IncompleteRecords";
		}
		
	},

	AUTO_BREACH_NOTIFICATION {
		@Override
		long getNotificationInterval() {
			// schedule() and cancelAndScheduleNextNotification() are no-ops for this constant, so
			// they never use this interval; it is shown through displayNotification(boolean).
			return -1;
		}

		@Override
		boolean isPreConditionsMet() {
			return AccessibilityUtils.hasStoredValue()
					&& BreachDetectionCheck.isBreachDetectionAvailable();
		}

		@Override
		VaultSettings.LongSetting getAppSetting() {
			return VaultSettings.csidWeeklyReminderNotification;
		}

		@Override
		public void schedule() {
			// DO NOTHING
		}

		// Unlike the base version, this does not require a pending display PendingIntent and
		// leaves the setting and alarms untouched; it only removes the posted notification.
		@Override
		public void cancelNotification() {
			Context mContext = (Context) AppConfiguration.getInstance().get("AppContext");
			mLogger.log("Cancel notification. " + name(), new Object[0]);
			NotificationHelper.cancelNotification(mContext, NOTIFICATION_TAG, getNotificationId());
		}

		@Override
		public void cancelAndScheduleNextNotification() {
			// DO NOTHING
		}

		@Override
		public void onNotificationCleared() {
			// Dismissing it calls AutoBreachState.setEnabled(false) before the base handling
			// removes the notification.
			AutoBreachState.getInstance().setEnabled(false);
			super.onNotificationCleared();
		}

		@Override
		public void onNotificationClicked() {
			super.onNotificationClicked();
			Context mContext = (Context) AppConfiguration.getInstance().get("AppContext");
			Intent launchIntent = new Intent(mContext, MainActivity.class);

			Intent csidIntent = new Intent(mContext, CSIDCredentialCheckActivity.class);
			csidIntent.putExtra("FromNotification", PostLaunchNotifications.class.getSimpleName());
			launchIntent.putExtra("NextActivity", csidIntent);
			// SINGLE_TOP is always set. Below API 23 the new-task and clear-task flags are added
			// up front. On newer versions they are added only if the first startActivity throws,
			// and a second failure propagates.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			try {
				mContext.startActivity(launchIntent);
			} catch (Exception e) {
				// Retry with new-task flags if the launch fails
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mContext.startActivity(launchIntent);
			}
		}

		@Override
		public void displayNotification() {
			// Any earlier result is removed first, so it disappears even when the checks below
			// stop a new one from showing.
			AUTO_BREACH_NOTIFICATION.cancelNotification();
			if(!BreachDetectionCheck.isBreachDetectionAvailable() || !VaultSettings.autoBreachScanEnabled.getValue()) {
				return;
			}
			if(CsidCheckManager.getInstance().isChecking()) {
				return; // ignore auto breach check if the user is running an account check too
			}
			super.displayNotification();
		}

		@Override
		int getMessageResId() {
			// isBreached, set by displayNotification(boolean), picks the compromised or safe texts
			// and the analytics type.
			return isBreached ? R.string.autobreach_compromised_message : R.string.autobreach_safe_message;
		}

		@Override
		int getStringTitleResId() {
			return isBreached ? R.string.autobreach_compromised_title : R.string.autobreach_safe_title;
		}

		@Override
		int getNotificationId() {
			return STATUS_AUTO_BREACH_SCAN;
		}

		@Override
		String getTypeName() {
			return isBreached ? "AutoBreachCheck_Compromised" : "AutoBreachCheck_Safe";
		}

		// Lives on the singleton constant and so is shared by every caller. It holds the last
		// value passed to displayNotification(boolean), and it is not part of the serialized form,
		// because enums serialize by name only.
		boolean isBreached;

		@Override
		public void displayNotification(boolean isBreached) {
			this.isBreached = isBreached;
			// super calls displayNotification(), which dispatches back to this constant's
			// override, so the availability, setting and checking guards above still apply.
			super.displayNotification(isBreached);
		}
	}
	;

	private static final Logger mLogger = LoggerFactory.getLogger(PostLaunchNotifications.class);
	/**
	 * Every constant posts under this one tag, so the notification id alone separates them.
	 */
	private static final String NOTIFICATION_TAG = PostLaunchNotifications.class.getName();
	
	private static final int STATUS_ACCOUNT = 1;
	private static final int STATUS_KEYPHRASE = 2;
	private static final int STATUS_ACCESSIBILITY = 3;
	private static final int STATUS_RECOMMENDATION = 4;
	private static final int STATUS_FINGERPRINT = 5;
	private static final int STATUS_INBOX_SCAN = 6;
	private static final int STATUS_INCOMPLETE_RECORDS = 7;
	private static final int STATUS_INCOMPLETE_RECORDS_IDLE = 8;
	private static final int STATUS_PASSWORD_CHECK_WEEKLY_REMINDER = 9;
	private static final int STATUS_AUTO_BREACH_SCAN = 10;
	/**
	 * These are the two special values stored in each constant's LongSetting; any other value is
	 * the absolute RTC time of the pending alarm.
	 */
	private static final long NOTIFICATION_CANCELLED = 0;
	private static final long NOTIFICATION_DISPLAYED = -1;

	abstract boolean isPreConditionsMet();
	
	abstract int getStringTitleResId();
	
	abstract int getMessageResId();
	
	abstract String getTypeName();
	
	abstract VaultSettings.LongSetting getAppSetting();
	
	abstract int getNotificationId();
	
	abstract long getNotificationInterval();
			
	public void cancelAndScheduleNextNotification() {
		cancelNotification();
	}
	
	/**
	 * Clears existing state first, then schedules relative to now. Example: CREATE_ACCOUNT called
	 * at time T sets its alarm for T + 43,200,000 ms (12 hours).
	 */
	public void schedule() {
		cancelNotification();
		scheduleNotification(System.currentTimeMillis() + getNotificationInterval());
	}

	/**
	 * The base ignores the flag; only AUTO_BREACH_NOTIFICATION makes use of it.
	 */
	public void displayNotification(boolean isBreach) {
		displayNotification();
	}

	public void displayNotification() {
		// Marks the constant as displayed (-1) before posting, so scheduleOnReboot will not
		// restore its alarm. No precondition check happens here; CREATE_ACCOUNT and INBOX_SCAN
		// check them before calling super.
		getAppSetting().setValue(NOTIFICATION_DISPLAYED);
		Context mContext = (Context) AppConfiguration.getInstance().get("AppContext");
		mLogger.log("Display notification: " + name(), new Object[0]);
		getAnalyticsEvent().dispatch();
		String title = mContext.getString(getStringTitleResId());
		String body = mContext.getString(getMessageResId());
		// On API 26 and up the notification shows only if a channel with id id_general exists,
		// which NotificationHelper.createChannel can register.
		NotificationCompat.Builder builder = NotificationHelper.createBuilder(
				mContext,
				title,
				body,
				NotificationCompat.PRIORITY_HIGH,
				"id_general");

		// Click and delete intents both come back to PostLaunchNotificationReceiver carrying this
		// constant, reaching onNotificationClicked and onNotificationCleared.
		PendingIntent pendingIntent = getPendingIntent(
				mContext,
				PostLaunchNotificationReceiver.clickAction,
				PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pendingIntent)
				.setDeleteIntent(getPendingIntent(mContext, PostLaunchNotificationReceiver.clearAction,
				PendingIntent.FLAG_UPDATE_CURRENT))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(body).setBigContentTitle(title));


		NotificationHelper.showNotification(mContext, builder, true, NOTIFICATION_TAG, getNotificationId());
	}
	
	public AnalyticsEvent.Builder getAnalyticsEvent() {
		return AnalyticsEvent.NotificationView.create().withNotificationType(getTypeName());
	}
	
	public void cancelNotification() {
		Context mContext = (Context) AppConfiguration.getInstance().get("AppContext");
		// FLAG_NO_CREATE returns null when no display PendingIntent exists for this constant, for
		// example after cancelScheduledAlarm cancelled it. In that case the method returns,
		// leaving the setting and any posted notification as they are.
		PendingIntent notiIntent = getPendingIntent(mContext, PostLaunchNotificationReceiver.displayAction, PendingIntent.FLAG_NO_CREATE);
		boolean exists = notiIntent != null;
		if (!exists) {
			return;
		}

		getAppSetting().setValue(NOTIFICATION_CANCELLED);
		mLogger.log("Cancel notification. " + name(), new Object[0]);
		NotificationHelper.cancelNotification(mContext, NOTIFICATION_TAG, getNotificationId());
		cancelScheduledAlarm(mContext);
	}
	
	private PendingIntent getPendingIntent(Context context, String action, int flag) {
		Intent intent = new Intent(context, PostLaunchNotificationReceiver.class);
		intent.setAction(action);
		Bundle data = new Bundle();
		// The enum constant is serialized by name, so the receiver gets back the same singleton.
		data.putSerializable(PostLaunchNotificationReceiver.notificationsExtra,
				PostLaunchNotifications.this);
		intent.putExtra(PostLaunchNotificationReceiver.notificationsExtra, data);

		// The request code is the notification id and the intents differ by action, so the
		// display, click and clear PendingIntents of one constant stay distinct and different
		// constants do not collide. Extras are not part of that match, so FLAG_UPDATE_CURRENT only
		// refreshes them.
		return PendingIntent.getBroadcast(context, getNotificationId(), intent, flag);
	}
	
	/**
	 * delay is an absolute wall-clock time in milliseconds, not a duration; it is stored as-is so
	 * scheduleOnReboot can restore it.
	 */
	private void scheduleNotification(long delay) {
		// When the preconditions fail nothing is stored or set, so the setting keeps its previous
		// value.
		if (!isPreConditionsMet()) {
			mLogger.log("Notification Pre-conditions not met: " + name(), new Object[0]);
			return;
		}
		
		getAppSetting().setValue(delay);
		mLogger.log("Notification schedule: " + name(), new Object[0]);
		Context mContext = (Context) AppConfiguration.getInstance().get("AppContext");
		PendingIntent pendingIntent = getPendingIntent(mContext, PostLaunchNotificationReceiver.displayAction, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) SystemServiceUtils.getSystemService(mContext, Context.ALARM_SERVICE);
		// RTC does not wake the device. Reusing the same PendingIntent replaces any earlier
		// display alarm of this constant.
		alarmManager.set(AlarmManager.RTC, delay, pendingIntent);
	}
	
	/**
	 * Creates the display PendingIntent if it is missing, then cancels both the alarm and the
	 * PendingIntent itself. The second cancel is what makes the FLAG_NO_CREATE lookup in
	 * cancelNotification find nothing afterwards.
	 */
	private void cancelScheduledAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) SystemServiceUtils.getSystemService(context, Context.ALARM_SERVICE);

		PendingIntent intent = getPendingIntent(context, PostLaunchNotificationReceiver.displayAction,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(intent);
		intent.cancel();
	}

	public void onNotificationClicked() {
		mLogger.log("Notification clicked: " + name(), new Object[0]);
		// Only logging and the click event happen here; every constant's override starts its own
		// activity after calling super.
		AnalyticsEvent.NotificationClick.create().withNotificationType(getTypeName()).dispatch();
	}
	
	public void onNotificationCleared() {
		mLogger.log("Notification cleared: " + name(), new Object[0]);
		cancelNotification();
	}
	
	public void scheduleOnReboot() {
		// If the prompt is already scheduled but has not hit the schedule time, reschedule at that time
		// but if the prompt is scheduled for a date that is already passed, schedule for now instead
		long scheduledDate = getAppSetting().getValue();
		// Cancelled (0) and displayed (-1) constants are left alone; only a stored fire time is
		// restored.
		if (scheduledDate == NOTIFICATION_CANCELLED || scheduledDate == NOTIFICATION_DISPLAYED)
			return;
		
		long now = System.currentTimeMillis();
		// Example: a time stored for 10:00 and read at 11:00 fires at once with now; read at
		// 09:00, it is set again for 10:00. scheduleNotification rechecks the preconditions either
		// way.
		if (now >= scheduledDate)
			scheduleNotification(now);
		else
			scheduleNotification(scheduledDate);
	}
}
