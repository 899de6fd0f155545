/*
 * Defines the analytics events the app can report, each tied to a fixed event-name string, plus a
 * builder that collects attributes for one occurrence and sends it. A caller picks a constant and
 * calls create() to get a fresh Builder that carries that name. It chains with... methods, each of
 * which writes keys into the builder's map through withAttr, and finishes with dispatch().
 * dispatch() looks up the application context, adds device properties and a day count, and hands
 * the name and map to an AnalyticsTracker built with a context-derived prefix. Static helpers
 * compare a live accessibility or notification state with a flag kept in VaultSettings, send an
 * enable or disable event only when the two differ, and then store the new value so that repeat
 * calls stay silent.
 */
package com.renratro.passwordvault.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The string passed to each constant is what gets reported, and it does not always match the
 * constant name: RatingDialogView sends "FeedbackPrompt_View" and RegisterMdnPpClick sends
 * "RegisterMDNPrivacyPolicy_Click". Renaming a constant leaves the reported event unchanged, while
 * editing a string changes which event is recorded.
 */
public enum AnalyticsEvent
{
	AppLaunch("App_Launch"),
	SecureHardWareOk("SecureHardwareOk"),
	SecureHardWareNone("SecureHardwareNone"),
	
	//Onboarding
	OnboardingView("Onboarding_View"),
	OnboardingDone("Onboarding_Done"),
	OnboardingCancel("Onboarding_Cancel"),
	OnboardingSigninClick("Onboarding_Signin_Click"),
	OnboardingRegisterClick("Onboarding_Register_Click"),
	
	//OnboardingBreachCheck
	OnboardingBreachCheckSkip("OnboardingBreachCheck_Skip"),
	OnboardingBreachCheckLearnMore("OnboardingBreachCheck_LearnMore"),
	OnboardingBreachCheckClick("OnboardingBreachCheck_Click"),
	OnboardingBreachCheckChoose("OnboardingBreachCheck_Choose"),
	OnboardingBreachCheckOther("OnboardingBreachCheck_Other"),
	OnboardingBreachCheckTryAgain("OnboardingBreachCheck_TryAgain"),
	OnboardingBreachCheckDone("OnboardingBreachCheck_Done"),
	OnboardingBreachCheckCheck("OnboardingBreachCheck_Check"),
	
	PasswordSafeOnboarding("PasswordSafe_Onboarding"),
	PasswordStolenOnboarding("PasswordStolen_Onboarding"),
	
	//Registration
	RegisterAccountView("RegisterAccount_View"),
	RegisterAccountDone("RegisterAccount_Done"),
	RegisterAccountFail("RegisterAccount_Fail"),
	RegisterAccountCancel("RegisterAccount_Cancel"),
	RegisterKeyphraseView("RegisterKeyphrase_View"),
	RegisterKeyphraseDone("RegisterKeyphrase_Done"),
	RegisterKeyphraseFail("RegisterKeyphrase_Fail"),
	RegisterKeyphraseCancel("RegisterKeyphrase_Cancel"),
	RegisterKeyphraseLearnMoreDialogView("RegisterKeyphrase_LearnMoreDialog_View"),
	
	//Signin
	SigninAccountView("SigninAccount_View"),
	SigninAccountDone("SigninAccount_Done"),
	SigninAccountFail("SigninAccount_Fail"),
	SigninAccountCancel("SigninAccount_Cancel"),
	SigninAccountLockout("SigninAccount_Lockout"),
	
	//MDN
	RegisterMdnView("RegisterMDN_View"),
	RegisterMdnDone("RegisterMDN_Done"),
	RegisterMdnCancel("RegisterMDN_Cancel"),
	RegisterMdnFail("RegisterMDN_Fail"),
	RegisterMdnEulaClick("RegisterMDNEULA_Click"),
	RegisterMdnPpClick("RegisterMDNPrivacyPolicy_Click"),
	RegisterMdnGotItClick("RegisterMDN_GotIt_Click"),
	RegisterMdnSubmitClick("RegisterMDN_Submit_Click"),
	VerifyMdnView("VerifyMDN_View"),
	VerifyMdnDone("VerifyMDN_Done"),
	VerifyMdnCancel("VerifyMDN_Cancel"),
	VerifyMdnResetCodeSend("VerifyMDNResetCode_Send"),
	VerifyMdnFail("VerifyMDN_Fail"),
	VerifyMDNResetCodeDone("VerifyMDNResetCode_Done"),
	
	//Keyphrase
	SigninKeyphraseView("SigninKeyphrase_View"),
	SigninKeyphraseDone("SigninKeyphrase_Done"),
	SigninKeyphraseFail("SigninKeyphrase_Fail"),
	SigninKeyphraseCancel("SigninKeyphrase_Cancel"),
	SigninKeyphraseLockout("SigninKeyphrase_Lockout"),
	VerifyKeyphraseView("VerifyKeyphrase_View"),
	VerifyKeyphraseDone("VerifyKeyphrase_Done"),
	VerifyKeyphraseFail("VerifyKeyphrase_Fail"),
	VerifyKeyphraseCancel("VerifyKeyphrase_Cancel"),
	VerifyKeyphraseLockout("VerifyKeyphrase_Lockout"),
	ChangeKeyphraseLockout("ChangeKeyphrase_Lockout"),
	ResetKeyphraseView("ResetKeyphrase_View"),
	ResetKeyphraseDone("ResetKeyphrase_Done"),
	ResetKeyphraseFail("ResetKeyphrase_Fail"),
	ResetKeyphraseCancel("ResetKeyphrase_Cancel"),
	
	//Main
	MainScreenView("MainScreen_View"),
	
	//Recommended Apps
	RecommendedAppsSend("RecommendedApps_Send"),
	RecommendedAppsView("RecommendedApps_View"),
	RecommendedAppsDismiss("RecommendedApps_Dismiss"),
	RecommendedAppsDismissAll("RecommendedApps_DismissAll"),
	RecommendedAppsScanResultsAdd("RecommendedAppsScanResults_Add"),

	//Accessibility setup
	AccessibilityIntroView("AccessibilityIntro_View"),
	AccessibilityIntroNext("AccessibilityIntro_Next"),
	AccessibilityIntroSkip("AccessibilityIntro_Skip"),
	AccessibilityIntroCancel("AccessibilityIntro_Cancel"),
	AccessibilityCardView("AccessibilityCard_View"),
	AccessibilityCardNext("AccessibilityCard_Next"),
	AccessibilityAnimationView("AccessibilityAnimation_View"),
	AccessibilityAnimationNext("AccessibilityAnimation_Next"),
	AccessibilityAnimationCancel("AccessibilityAnimation_Cancel"),
	AccessibilityChromeView("AccessibilityChrome_View"),
	AccessibilityChromeDownload("AccessibilityChrome_Download"),
	AccessibilityChromeNext("AccessibilityChrome_Next"),
	AccessibilityChromeCancel("AccessibilityChrome_Cancel"),
	AccessibilityTutorView("AccessibilityTutor_View"),
	AccessibilityTutorNext("AccessibilityTutor_Next"),
	AccessibilityTutorCancel("AccessibilityTutor_Cancel"),
	
	//Accessibility & Notification settings switches
	AccessibilityEnable("Accessibility_Enable"),
	AccessibilityDisable("Accessibility_Disable"),
	NotificationEnable("Notification_Enable"),
	NotificationDisable("Notification_Disable"),
	
	//ContentCard	
	SetupAccountContentCardClick("AccountSetupCard_Click"),
	EmailScanContentCardClick("EmailScanCard_Click"),
	FingerPrintCardContentCardClick("FingerPrintCard_Click"),
	AutofillContentCardClick("AutofillSetupCard_Click"),
	
	//Rating
	RatingNotificationView("RatingNotification_View"),
	RatingNotificationClick("RatingNotification_Click"),
	RatingNotificationClear("RatingNotification_Clear"),
	RatingDialogView("FeedbackPrompt_View"),
	RatingDialogDone("FeedbackPrompt_Yes"),
	RatingDialogCancel("FeedbackPrompt_No"),
	
	//Login detected
	LoginRecordAdd("LoginRecord_Add"),
	LoginRecordDelete("LoginRecord_Delete"),
	LoginRecordCopyUserName("LoginRecord_CopyUserName"),
	LoginRecordCopyPassword("LoginRecord_CopyPassword"),
	LoginRecordShowPassword("LoginRecord_ShowPassword"),
	LoginRecordAskExpert("LoginRecord_AskExpert"),
	LoginRecordLaunchApp("LoginRecord_LaunchApp"),
	LoginRecordUpdate("LoginRecord_Update"),
	LoginScreenDetected("LoginScreen_Detect"),
	LoginNotificationView("LoginNotification_View"),
	LoginNotificationClick("LoginNotification_Click"),
	LoginSelectionView("LoginSelection_View"),
	LoginSelectionDone("LoginSelection_Done"),
	LoginSelectionAdd("LoginSelection_Add"),
	LoginSelectionCancel("LoginSelection_Cancel"),
	AutofillUsernameDone("AutofillUsername_Done"),
	AutofillUsernameFail("AutofillUsername_Fail"),
	AutofillPasswordDone("AutofillPassword_Done"),
	AutofillPasswordFail("AutofillPassword_Fail"),

	//Sync
	SyncStart("Sync_Start"),
	SyncDone("Sync_Done"),
	SyncFail("Sync_Fail"),
	ManualSyncStart("ManualSync_Start"),
	ManualSyncDone("ManualSync_Done"),
	ManualSyncFail("ManualSync_Fail"),
	
	//Password reset
	ForgotPasswordClick("ForgotPassword_Click"),
	PasswordResetCodeSend("PasswordResetCode_Send"),
	PasswordResetCodeFail("PasswordResetCode_Fail"),
	PasswordResetDone("PasswordReset_Done"),
	PasswordResetFail("PasswordReset_Fail"),
	PasswordResetCodeResend("PasswordResetCode_Resend"),
	
	//Keyphrase reset
	ForgotKeyphraseClick("ForgotKeyphrase_Click"),
	KeyphraseResetCodeSend("KeyphraseResetCode_Send"),
	KeyphraseResetDone("KeyphraseReset_Done"),
	
	NotificationView("Notification_View"),
	NotificationClick("Notification_Click"),

	VerifyEmailSend("VerifyEmail_Send"),
	VerifyEmailDone("VerifyEmail_Done"),
	VerifyEmailCardView("VerifyEmailCard_View"),
	VerifyEmailUpSellScreenView("VerifyEmailUpSellScreen_View"),

	FingerPrintCardView("FingerPrintCard_View"),
	FingerPrintUpSellScreenView("FingerPrintUpSellScreen_View"),
	RegisterFingerprintCancel("RegisterFingerprint_Cancel"),
	RegisterFingerprintView("RegisterFingerprint_View"),
	RegisterFingerprintDone("RegisterFingerprint_Done"),
	RegisterFingerprintFail("RegisterFingerprint_Fail"),
	VerifyFingerPrintView("VerifyFingerPrint_View"),
	VerifyFingerPrintDone("VerifyFingerPrint_Done"),
	VerifyFingerPrintFail("VerifyFingerPrint_Fail"),
	VerifyFingerPrintCancel("VerifyFingerPrint_Cancel"),

	EmailScanCardView("EmailScanCard_View"),
	EmailScanUpSellScreenView("EmailScanUpSellScreen_View"),
	EmailScanResultsView("EmailScanResults_View"),
	EmailScanResultsAdd("EmailScanResults_Add"),
	EmailScanResultsItem_Click("EmailScanResultsItem_Click"),
	EmailInboxReScanClick("EmailInboxReScan_Click"),
	EmailInboxSwitchEmailClick("EmailInboxSwitchEmail_Click"),

	SetupAccountUpsellScreenView("SetupAccountUpsellScreen_View"),
	SetupAccountUpsellScreenClick("SetupAccountUpsellScreen_Click"),
	RegisterAccountCheckYourEmailPopup("RegisterAccountCheckYourEmail_Popup"),

	RegisterAccountVerifyEmailCodeView("RegisterAccountVerifyEmailCode_View"),
	RegisterAccountVerifyEmailCodeFail("RegisterAccountVerifyEmailCode_Fail"),
	RegisterAccountVerifyEmailCodeDone("RegisterAccountVerifyEmailCode_Done"),
	RegisterAccountVerifyEmailCodeResend("RegisterAccountVerifyEmailCode_Resend"),

	RegisterAccountEulaClick("RegisterAccountEULA_Click"),
	RegisterAccountPpClick("RegisterAccountPrivacyPolicy_Click"),

	//Settings legal
	SettingsEULAClick("SettingsEULA_Click"),
	SettingsPrivacyPolicyClick("SettingsPrivacyPolicy_Click"),
	
	//Settings screen
	SettingsFeedbackClick("SettingsFeedback_Click"),
	SettingsAboutClick("SettingsAbout_Click"),
	SettingsAccountClick("SettingsAccount_Click"),
	SettingsLegalClick("SettingsLegal_Click"),
	ChangePasswordView("ChangePassword_View"),
	ChangeKeyPhraseView("ChangeKeyphrase_View"),
	//End Settings screen
	
	PasswordImmediateCheckDone("PasswordImmediateCheck_Done"),
	PasswordImmediateCheckAlways("PasswordImmediateCheck_Always"),
	PasswordImmediateCheckNotNow("PasswordImmediateCheck_NotNow"),
	PasswordImmediateCheckLearnMore("PasswordImmediateCheck_LearnMore"),
	PasswordStolenImmediate("PasswordStolen_Immediate"),
	PasswordSafeImmediate("PasswordSafe_Immediate"),
	AddLoginPasswordCheckImmediate("AddLogin_PasswordCheckImmediate"),
	NotAddLoginPasswordCheckImmediate("NotAddLogin_PasswordCheckImmediate"),
	
	//Edit stolen password
	EditStolenPasswordClick("EditStolenPassword_Click"),
	EditStolenPasswordDone("EditStolenPassword_Done"),
	
	//Ask Expert
	AskExpertView("AskExpertView"),
	AskExpertCall("AskExpertCall"),
	AskExpertDismiss("AskExpertDismiss"),
	
	//Baby card
	TotalStolenAccounts("TotalStolenAccounts"),
	PasswordCheckFromBabyCard("PasswordCheckOngoing_FromBabyCard"),
	PasswordCheckFromReScan("PasswordCheckOngoing_FromRescan"),
	PasswordCheckOngoing_AddAccount("PasswordCheckOngoing_AddAccount"),
	PasswordCheckOngoing_Edit("PasswordCheckOngoing_Edit"),

	//Subscriber dialog
	InvalidSubscriberDialogView("InvalidSubscriberDialog_View"),
	InvalidSubscriberDialogClick("InvalidSubscriberDialog_Click"),
	InvalidSubscriberDialogDismiss("InvalidSubscriberDialog_Dismiss"),

	//Add FAB Options
	AddFABRecordManual("AddFABRecord_Manual"),
	AddFABRecordApp("AddFABRecord_App"),
	AddFABRecordEmail("AddFABRecord_Email"),
	AddFABRecordShowOptions("AddFABRecordShowOptions"),

	FindDistinctIdDone("FindDistinctId_Done"),
	FindDistinctIdNotFound("FindDistinctId_NotFound"),
	FindDistinctIdFail("FindDistinctId_Fail"),

	AutoWeeklyBreachCheck_On("AutoWeeklyBreachCheck_On"),
	AutoWeeklyBreachCheck_Off("AutoWeeklyBreachCheck_Off"),
	AutoWeeklyBreachCheck_Start("AutoWeeklyBreachCheck_Start"),
	AutoWeeklyBreachCheck_Done("AutoWeeklyBreachCheck_Done"),
	AutoWeeklyBreachCheck_Fail("AutoWeeklyBreachCheck_Fail"),

	EmailCheckView("EmailCheck_View"),
	EmailCheckCancel("EmailCheck_Cancel"),
	EmailCheckEULAClick("EmailCheck_EULA_Click"),
	EmailCheckPrivacyPolicyClick("EmailCheck_PrivacyPolicy_Click"),
	EmailCheckCheck("EmailCheck_Check"),
	EmailCheckSuccess("EmailCheck_Success"),
	EmailCheckFail("EmailCheck_Fail"),
	EmailCheckResultView("EmailCheckResult_View"),
	EmailCheckResultTryAnother("EmailCheckResult_TryAnother_Click"),
	EmailCheckResultDone("EmailCheckResult_Done"),
	EmailCheckResultCancel("EmailCheckResult_Cancel");
	
	/**
	 * Set once by the constructor and copied into every Builder that create() returns.
	 */
	private String mEventName;
	
	AnalyticsEvent(String eventName)
	{
		mEventName = eventName;
	}
	
	/**
	 * Chooses the reason and message from the status code. NO_NETWORK always maps to the fixed
	 * reason "NoNetwork" instead of the code's own analytics property. For example, logFeatureName
	 * "Sync" with NO_NETWORK gives the message "Sync Failed due to Network unavailable.", and any
	 * other code gives "Sync Failed". statusCode must not be null, because the non-network branch
	 * calls getAnalyticsEventProp() on it.
	 */
	public static void dispatchFeatureFailEvent(AnalyticsEvent analyticsEvent, StatusCode statusCode, String logFeatureName)
	{
		boolean noNetwork = statusCode == StatusCode.NO_NETWORK;
		String failReason = noNetwork ? "NoNetwork" : statusCode.getAnalyticsEventProp();
		String failMessage = String.format(noNetwork ? "%s Failed due to Network unavailable." : "%s Failed", logFeatureName);
		analyticsEvent.create().withFailMessage(failReason, failMessage).dispatch();
	}

	/**
	 * Sends an event only on a change. The live service state is compared with the stored flag, so
	 * a stored false with the service now on sends AccessibilityEnable and stores true, and the
	 * next call with both true sends nothing. The event is dispatched before the flag is written,
	 * so if dispatch throws, the flag is left unchanged and a later call tries again.
	 */
	public static void sendAccessibilityEventIfNeeded()
	{
		boolean accessibilityEnabled = AccessibilityUtils.isAccessibilityServiceEnabled();
		boolean oldAccesibilityEnabled = VaultSettings.accessibilityEnabled.get();

		if (accessibilityEnabled && !oldAccesibilityEnabled)
		{
			AnalyticsEvent.AccessibilityEnable.create().dispatch();
			VaultSettings.accessibilityEnabled.set(true);
		}
		else if (!accessibilityEnabled && oldAccesibilityEnabled)
		{
			AnalyticsEvent.AccessibilityDisable.create().dispatch();
			VaultSettings.accessibilityEnabled.set(false);
		}
	}

	/**
	 * Works like the accessibility check but reads the system notification permission through
	 * NotificationManagerCompat for the given context. That context is used only for this check,
	 * since dispatch looks up its own context.
	 */
	public static void sendNotificationEventIfNeeded(Context context)
	{
		boolean notificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
		boolean oldNotificationEnabled = VaultSettings.notificationEnabled.get();

		if (notificationEnabled && !oldNotificationEnabled)
		{
			AnalyticsEvent.NotificationEnable.create().dispatch();
			VaultSettings.notificationEnabled.set(true);
		}
		else if (!notificationEnabled && oldNotificationEnabled)
		{
			AnalyticsEvent.NotificationDisable.create().dispatch();
			VaultSettings.notificationEnabled.set(false);
		}
	}
	
	/**
	 * Returns a new Builder on every call, so attributes set for one occurrence never carry over
	 * into another.
	 */
	public Builder create()
	{
		return new Builder(mEventName);
	}
	
	public String getEventName()
	{
		return mEventName;
	}
	
	/**
	 * Accumulates the attributes of a single event occurrence. The name is fixed at construction,
	 * the map starts empty, and the context stays unset until dispatch() runs.
	 */
	public static class Builder implements Serializable
	{
		private static final long serialVersionUID = 1080683789906214944L;
		
		private String mEventName;
		/**
		 * Holds the event attributes, written by withAttr and directly by the AnalyticsProperties
		 * helpers. Values are mixed types: strings, ints, booleans and lists.
		 */
		private Map<String, Object> mData;
		/**
		 * Looked up at dispatch time rather than in the constructor, so building an event does not
		 * need a context.
		 */
		private Context mContext;
		
		private Builder(String eventName)
		{
			mEventName = eventName;
			mData = new HashMap<>();
		}
		
		/**
		 * Sends the event. The context must be fetched first because both addDeviceProperties and
		 * getEventPrefix take it. Device properties and DaysSinceFirstLaunch are added after all
		 * caller-supplied attributes. A new AnalyticsTracker is built for each dispatch with the
		 * prefix for this context.
		 */
		public void dispatch()
		{
			// The cast yields null if no "AppContext" entry exists, and throws ClassCastException
			// if the stored object is not a Context.
			mContext = (Context) AppConfiguration.getInstance().get("AppContext");

			//device properties
			AnalyticsProperties.addDeviceProperties(mContext, mData);
			withAttr("DaysSinceFirstLaunch", getDaysSinceFirstLaunch());
			String prefix = AnalyticsProperties.getEventPrefix(mContext);
			new AnalyticsTracker(prefix).track(mEventName, mData);
		}
		
		/**
		 * Counts whole days since the stored first-launch time by integer division by 86,400,000
		 * ms, a product that fits in an int. The division truncates toward zero: 36 hours elapsed
		 * (129,600,000 ms) gives 1, and a clock 12 hours behind the stored time gives 0 rather
		 * than -1.
		 */
		private int getDaysSinceFirstLaunch()
		{
			long timeInMillis = System.currentTimeMillis();
			long firstLaunch = VaultSettings.firstLaunchTime.get();
			int days = (int) ((timeInMillis - firstLaunch) / (1000 * 60 * 60 * 24));
			return days;
		}
		
		public String getEventName()
		{
			return mEventName;
		}
		
		public Builder withAddMethod(String addMethod)
		{
			withAttr("AddMethod", addMethod);
			return this;
		}

		/**
		 * Counts from the weekly breach check: how many logins were checked, paired with the
		 * stolen count set by the next method.
		 */
		public Builder withAutoBreachTotalLogins(int checkCount)
		{
			withAttr("AutoBreachTotalLogins", checkCount);
			return this;
		}

		public Builder withAutoBreachStolenLogins(int steelLogins)
		{
			withAttr("AutoBreachStolenLogins", steelLogins);
			return this;
		}

		public Builder withTotalRecords(int total)
		{
			withAttr("Total", total);
			return this;
		}

		public Builder withMatchingRecords(int matchingRecords)
		{
			withAttr("MatchingRecords", matchingRecords);
			return this;
		}
		
		/**
		 * Writes UTM properties straight into the map through AnalyticsProperties rather than
		 * through withAttr.
		 */
		public Builder withIdentifyMeProperty()
		{
			AnalyticsProperties.addUtmProperties(mData);
			return this;
		}
		
		public Builder withUsernameProperty(String username)
		{
			withAttr("UsernameProperty", username);
			return this;
		}
		
		public Builder withSource(String source)
		{
			withAttr("Source", source);
			return this;
		}

		public Builder withOnboardingPanel(String onboardingPanel)
		{
			withAttr("OnboardingViewPage", onboardingPanel);
			return this;
		}

		public Builder withNext(String next)
		{
			withAttr("Next", next);
			return this;
		}

		/**
		 * Stores the int unchanged under "Window". The keyphrase and password variants below write
		 * a String to the same key, so the attribute's type depends on which method is used.
		 */
		public Builder withWindow(int window)
		{
			withAttr("Window", window);
			return this;
		}

		/**
		 * Reports the keyphrase login timeout setting plus one as a decimal string, so a stored
		 * setting of 2 is sent as "3".
		 */
		public Builder withKeyphraseWindow()
		{
			withAttr("Window", Integer.toString(VaultSettings.accountLoginTimeout.get() + 1));
			return this;
		}

		/**
		 * Like withKeyphraseWindow, but reads the password login timeout setting, so a stored 0 is
		 * sent as "1".
		 */
		public Builder withPasswordWindow()
		{
			withAttr("Window", Integer.toString(VaultSettings.accountPasswordLoginTimeout.get() + 1));
			return this;
		}

		public Builder withEmailBreachScanResult(String result)
		{
			withAttr("emailbreach", result);
			return this;
		}

		public Builder withUrlKeyword(String url)
		{
			withAttr("UrlKeyword", url);
			return this;
		}

		public Builder withAppId(String packageId)
		{
			withAttr("AppId", packageId);
			return this;
		}
		
		/**
		 * Uses the same "AppId" key as the single-string overload but stores the whole list as one
		 * value.
		 */
		public Builder withAppId(List<String> appIds)
		{
			withAttr("AppId", appIds);
			return this;
		}

		public Builder withUsernameKeyword(String username)
		{
			withAttr("UsernameKeyword", username);
			return this;
		}
		
		public Builder withAppName(String appName)
		{
			withAttr("AppName", appName);
			return this;
		}
		
		/**
		 * Stores whatever NetworkUtils.extractHost returns for the given URL under "Url", not the
		 * raw URL string.
		 */
		public Builder withUrl(String url)
		{
			withAttr("Url", NetworkUtils.extractHost(url));
			return this;
		}

		/**
		 * Adds the app id, app name, url and the list of AppTypes (native, web, or both) of a LoginInfo.
		 * @param loginInfo Info about the login
		 */
		public Builder withLoginInfo(LoginInfo loginInfo)
		{
			// A null LoginInfo leaves the builder unchanged, so callers can chain this without a
			// null check.
			if(loginInfo == null)
			{
				return this;
			}
			
			// The three attributes are written even when a field is empty; only AppType below
			// depends on the emptiness checks.
			withAppId(loginInfo.packageName);
			withAppName(loginInfo.appName);
			withUrl(loginInfo.url);
			
			// Capacity 2 because at most two entries are added. A login with both a package name
			// and a URL yields ["native", "web"], a URL only yields ["web"], and neither yields an
			// empty list that is still passed to withAttr.
			List<String> appType = new ArrayList<>(2);
			
			if(!TextUtils.isEmpty(loginInfo.packageName))
			{
				appType.add("native");
			}
			
			if(!TextUtils.isEmpty(loginInfo.url))
			{
				appType.add("web");
			}
			
			withAttr("AppType", appType);
			return this;
		}
		
		/**
		 * Writes the "Reason" and "Message" keys that dispatchFeatureFailEvent fills in for
		 * failure events.
		 */
		public Builder withFailMessage(String failReason, String message)
		{
			withAttr("Reason", failReason);
			withAttr("Message", message);
			return this;
		}
		
		public Builder withCompletedProperty(boolean isCompleted)
		{
			withAttr("Complete", isCompleted);
			return this;
		}

		public Builder withNotificationType(String notificationType)
		{
			withAttr("NotificationType", notificationType);
			return this;
		}

		public Builder withPasswordFound(boolean passwordFound)
		{
			withAttr("PasswordFound", passwordFound);
			return this;
		}

		/**
		 * The page number is sent as a string, so 3 becomes "3", unlike withRating, which keeps an
		 * int.
		 */
		public Builder withPage(int page)
		{
			withAttr("Page", Integer.toString(page));
			return this;
		}

		public Builder withFirstLaunch(boolean firstLaunch)
		{
			withAttr("FirstLaunch", firstLaunch);
			return this;
		}

		/**
		 * Maps the flag to the text "Enable" or "Disable" under "Status" instead of sending a
		 * boolean.
		 */
		public Builder withEnabledStatus(boolean enabled)
		{
			withAttr("Status", enabled ? "Enable" : "Disable");
			return this;
		}

		public Builder withRating(int rating)
		{
			withAttr("Rating", rating);
			return this;
		}

		public Builder withShowTryAnother(boolean showTryAnother)
		{
			withAttr("TryAnotherShown", showTryAnother);
			return this;
		}

		public Builder withThirdParty(boolean thirdParty)
		{
			withAttr("ThirdParty", thirdParty);
			return this;
		}

		/**
		 * Treats the value as a three-way code: 1 reports "Safe", -1 reports "Compromised", and
		 * any other number, such as 0 or 2, reports "None".
		 */
		public Builder withBreach(int value)
		{
			if (value == 1)
			{
				withAttr("Result", "Safe");
			}
			else if (value == -1)
			{
				withAttr("Result", "Compromised");
			}
			else
			{
				withAttr("Result", "None");
			}
			return this;
		}

		/**
		 * Every attribute setter in this builder routes through here.
		 * AnalyticsProperties.putIfPresent decides whether and how the value lands in mData, and
		 * this builder is returned for chaining.
		 */
		private Builder withAttr(String key, Object value)
		{
			AnalyticsProperties.putIfPresent(mData, key, value);
			return this;
		}
	}
}
