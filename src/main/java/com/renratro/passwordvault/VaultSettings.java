/*
 * Stores the app's account, login, scan, rating, notification and onboarding values as typed,
 * named keys in one EncryptedPreferences store named "app_setting". Each public static field is a
 * small handle that keeps only a key and a default, and it forwards every read and write to one
 * shared PreferenceAccessor, so all handles work on the same store. The upper-case and renamed
 * fields after the main list are second names for the same handle objects. The reset methods write
 * null or fixed values to groups of keys, and resetAll runs every group.
 */
package com.renratro.passwordvault;

import android.content.Context;
import android.content.SharedPreferences;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.settings.PreferenceAccessor;
import com.renratro.passwordvault.util.EncryptedPreferences;

public class VaultSettings {

    /**
     * This is built by the static initializer the first time any member of this class is used, so
     * AppConfiguration must already hold the "AppContext" entry by then. The cast throws
     * ClassCastException if that entry is a non-null value that is not a Context. It must stay
     * above settings, which wraps it, because static fields are initialized in textual order.
     */
    private static SharedPreferences preferences = new EncryptedPreferences(
            (Context) AppConfiguration.getInstance().get("AppContext"), "app_setting");

    /**
     * This is the single accessor used by all four nested setting classes. Every getValue and
     * saveValue call goes through it, so two handles built with the same key read and write the
     * same stored value.
     */
    private static PreferenceAccessor settings = new PreferenceAccessor(preferences);

    /**
     * Stored values are found by the key string, not the field name. Renaming a field keeps
     * existing data, but changing a key string leaves values saved under the old string unread by
     * this handle. Constructing a handle only records the key and default, so the field list never
     * touches storage while the class loads.
     */
    public static StringSetting accountId = new StringSetting("AccountId", null);
    public static StringSetting anchorId = new StringSetting("AnchorId", null);
    public static StringSetting applicationId = new StringSetting("ApplicationId", null);
    public static StringSetting mdn = new StringSetting("Mdn", null);
    public static StringSetting mdnHash = new StringSetting("MdnHash", null);
    public static StringSetting otp = new StringSetting("Otp", null);
    public static StringSetting emailOtp = new StringSetting("EmailOtp", null);
    public static StringSetting deviceId = new StringSetting("DeviceId", null);
    public static StringSetting username = new StringSetting("Username", null);
    public static StringSetting email = new StringSetting("Email", null);
    /**
     * This is one of the few string keys with a non-null default: "invalid" is handed to the
     * accessor as the fallback on every read of this key.
     */
    public static StringSetting subscriptionType = new StringSetting("SubscriptionType", "invalid");
    public static StringSetting externalReferenceId = new StringSetting("ExternalReferenceId", null);
    public static StringSetting subscriberId = new StringSetting("SubscriberId", null);
    public static StringSetting subscriptionCode = new StringSetting("SubscriptionCode", null);
    public static StringSetting distinctId = new StringSetting("DistinctId", null);
    public static StringSetting utmSource = new StringSetting("UtmSource", null);
    public static StringSetting utmContent = new StringSetting("UtmContent", null);
    public static StringSetting utmCampaign = new StringSetting("UtmCampaign", null);
    public static StringSetting utmVariant = new StringSetting("UtmVariant", null);
    public static StringSetting hmac = new StringSetting("Hmac", null);
    public static StringSetting pubKey = new StringSetting("PubKey", null);
    public static StringSetting devicePassword = new StringSetting("DevicePassword", null);
    public static StringSetting idToken = new StringSetting("IdToken", null);
    public static LongSetting idTokenExpiration = new LongSetting("IdTokenExpiration", 0);
    public static StringSetting refreshToken = new StringSetting("RefreshToken", null);
    public static LongSetting refreshTokenExpiration = new LongSetting("RefreshTokenExpiration", 0);
    public static BooleanSetting fcmTokenRegistered = new BooleanSetting("FcmTokenRegistered", false);
    public static BooleanSetting forceLoggedOut = new BooleanSetting("ForceLoggedOut", false);
    public static StringSetting appVersion = new StringSetting("AppVersion", "1.0");
    public static StringSetting verification = new StringSetting("Verification", null);
    public static BooleanSetting versionNeedsUpdate = new BooleanSetting("VersionNeedsUpdate", false);
    public static BooleanSetting accountEmailVerified = new BooleanSetting("AccountEmailVerified", false);
    public static BooleanSetting accountMigratedToProd = new BooleanSetting("AccountMigratedToProd", false);
    public static BooleanSetting accountLockout = new BooleanSetting("AccountLockout", false);
    public static LongSetting accountLastLoginAttemptTime = new LongSetting("AccountLastLoginAttemptTime", 0);
    public static IntSetting accountLoginTimeout = new IntSetting("AccountLoginTimeout", 0);
    public static IntSetting accountLoginAttempt = new IntSetting("AccountLoginAttempt", 0);
    public static IntSetting accountPasswordLoginTimeout = new IntSetting("AccountPasswordLoginTimeout", 0);
    public static LongSetting lastCloudBackup = new LongSetting("LastCloudBackup", 0);
    public static BooleanSetting lastCloudBackupFailed = new BooleanSetting("LastCloudBackupFailed", false);
    public static StringSetting loginScreenAnalysis = new StringSetting("LoginScreenAnalysis", null);
    public static BooleanSetting loginCollectionEnabled = new BooleanSetting("LoginCollectionEnabled", false);
    public static StringSetting dismissedAppList = new StringSetting("DismissedAppList", null);
    public static BooleanSetting takeMeThereNoteShow = new BooleanSetting("TakeMeThereNoteShow", true);
    public static BooleanSetting showMigrationSetupCompleted = new BooleanSetting("ShowMigrationSetupCompleted", false);
    public static BooleanSetting deviceRooted = new BooleanSetting("DeviceRooted", false);
    public static BooleanSetting deviceRootChecked = new BooleanSetting("DeviceRootChecked", false);
    public static BooleanSetting emailScan = new BooleanSetting("EmailScan", false);
    public static BooleanSetting emailScanSuccessful = new BooleanSetting("EmailScanSuccessful", false);
    public static LongSetting ratingAnnualStartShownTime = new LongSetting("RatingAnnualStartShownTime", 0);
    public static LongSetting ratingLastShownTime = new LongSetting("RatingLastShownTime", 0);
    public static IntSetting ratingAnnualCount = new IntSetting("RatingAnnualCount", 0);
    public static IntSetting rated = new IntSetting("Rated", 2);
    public static IntSetting ratedLastVersion = new IntSetting("RatedLastVersion", 0);
    public static IntSetting autoFillCount = new IntSetting("AutoFillCount", 0);
    public static LongSetting lastPasswordCheckTime = new LongSetting("LastPasswordCheckTime", 0);
    public static BooleanSetting csidWeeklyReminder = new BooleanSetting("CsidWeeklyReminder", false);
    public static BooleanSetting csidAlwaysCheck = new BooleanSetting("CsidAlwaysCheck", false);
    public static BooleanSetting csidImmediateDoneAtLeastOnce = new BooleanSetting("CsidImmediateDoneAtLeastOnce", false);
    public static BooleanSetting autoBreachScanEnabled = new BooleanSetting("AutoBreachScanEnabled", true);
    public static LongSetting lastAutoBreachCheckTime = new LongSetting("LastAutoBreachCheckTime", 0);
    public static BooleanSetting accessibilityEnabled = new BooleanSetting("AccessibilityEnabled", false);
    public static BooleanSetting notificationEnabled = new BooleanSetting("NotificationEnabled", false);
    public static BooleanSetting recommendedAppsSent = new BooleanSetting("RecommendedAppsSent", false);
    public static LongSetting firstLaunchTime = new LongSetting("FirstLaunchTime", 0);
    public static LongSetting registrationTime = new LongSetting("RegistrationTime", 0);
    public static IntSetting upgradedToNewApp = new IntSetting("UpgradedToNewApp", 2);
    public static BooleanSetting firstLaunchSent = new BooleanSetting("FirstLaunchSent", false);
    public static BooleanSetting secureHardwareSent = new BooleanSetting("SecureHardwareSent", false);
    public static IntSetting noOfStolenPasswords = new IntSetting("NoOfStolenPasswords", 0);
    public static IntSetting noOfCompleteRecords = new IntSetting("NoOfCompleteRecords", 0);
    public static IntSetting noOfIncompleteRecords = new IntSetting("NoOfIncompleteRecords", 0);
    public static IntSetting noOfHashedRecords = new IntSetting("NoOfHashedRecords", 0);
    public static BooleanSetting enableSendPeopleProp = new BooleanSetting("EnableSendPeopleProp", false);
    public static IntSetting postLaunchNotificationStatus = new IntSetting("PostLaunchNotificationStatus", -1);
    public static LongSetting createAccountNotification = new LongSetting("CreateAccountNotification", 0);
    public static LongSetting setupKeyPhraseNotification = new LongSetting("SetupKeyPhraseNotification", 0);
    public static LongSetting turnOnAccessibilityNotification = new LongSetting("TurnOnAccessibilityNotification", 0);
    public static LongSetting recommendationNotification = new LongSetting("RecommendationNotification", 0);
    public static LongSetting fingerPrintNotification = new LongSetting("FingerPrintNotification", 0);
    public static LongSetting inboxScanNotification = new LongSetting("InboxScanNotification", 0);
    public static LongSetting incompleteRecordsNotification = new LongSetting("IncompleteRecordsNotification", 0);
    public static LongSetting incompleteRecords2Notification = new LongSetting("IncompleteRecords2Notification", 0);
    public static LongSetting csidWeeklyReminderNotification = new LongSetting("CsidWeeklyReminderNotification", 0);
    public static BooleanSetting createAccountNotificationText = new BooleanSetting("CreateAccountNotificationText", false);
    /**
     * The key is spelled "FINGERPRINT_IV", unlike the capitalized-word style of the other keys.
     * Any code that reads this value by its raw key must use that exact spelling.
     */
    public static StringSetting fingerprintIv = new StringSetting("FINGERPRINT_IV", null);
    public static StringSetting encryptedKeyphrase = new StringSetting("EncryptedKeyphrase", null);
    public static BooleanSetting fingerprintCipherInvalid = new BooleanSetting("FingerprintCipherInvalid", false);
    public static IntSetting lastOnboardingScreen = new IntSetting("LastOnboardingScreen", 0);
    public static BooleanSetting emailCheckCompromised = new BooleanSetting("EmailCheckCompromised", false);
    public static BooleanSetting showTryAnotherEmail = new BooleanSetting("ShowTryAnotherEmail", true);
    public static BooleanSetting showKeyboard = new BooleanSetting("ShowKeyboard", false);
    public static BooleanSetting showBreachServicesSkipButton = new BooleanSetting("ShowBreachServicesSkipButton", false);
    public static StringSetting breachServiceItem = new StringSetting("BreachServiceItem", null);
    public static StringSetting breachServiceApp = new StringSetting("BreachServiceApp", null);
    public static StringSetting breachServiceUsername = new StringSetting("BreachServiceUsername", null);
    public static StringSetting breachServiceFuzzwrd = new StringSetting("BreachServiceFuzzwrd", null);
    public static StringSetting breachServiceResultsWebsite = new StringSetting("BreachServiceResultsWebsite", null);
    public static BooleanSetting breachServiceResultsCompromised = new BooleanSetting("BreachServiceResultsCompromised", true);
    public static StringSetting breachServiceEmailSuggestions = new StringSetting("BreachServiceEmailSuggestions", null);
    public static StringSetting hashDerivationValue = new StringSetting("HashDerivationValue", null);
    public static StringSetting emailCheckAddress = new StringSetting("EmailCheckAddress", null);
    public static BooleanSetting fromEmailCheckResults = new BooleanSetting("FromEmailCheckResults", false);

    // Names that callers read for the settings above.
    public static StringSetting MDN = mdn;
    /**
     * Each alias is the same object as its source, not a copy, so a write through either name is
     * seen through the other. These lines must stay below the fields they point to, because
     * referring to a static field by its simple name before its declaration is rejected as an
     * illegal forward reference.
     */
    public static StringSetting OTP = otp;
    public static StringSetting USERNAME = username;
    public static StringSetting VERSION_ID = appVersion;
    public static StringSetting PLACEHOLDER_DATA = verification;
    public static BooleanSetting EMAIL_VERIFIED = accountEmailVerified;
    public static BooleanSetting FORCED_LOGOUT = forceLoggedOut;
    public static BooleanSetting loginCollection = loginCollectionEnabled;
    public static IntSetting onboardingStep = lastOnboardingScreen;
    public static IntSetting HASHED_LOGIN_COUNT = noOfHashedRecords;
    public static IntSetting RECORD_TYPE_1_ADDED_COUNT = noOfCompleteRecords;
    public static IntSetting RECORD_TYPE_2_ADDED_COUNT = noOfIncompleteRecords;
    public static LongSetting ratingFirstShown = ratingAnnualStartShownTime;
    public static LongSetting ratingLastShown = ratingLastShownTime;

    /**
     * This is a handle for one string key and holds no value of its own. Every read fetches the
     * currently stored value, so handles sharing a key always agree.
     */
    public static class StringSetting {

        private String key;

        private String defaultValue;

        public StringSetting(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        /**
         * Returns what the shared accessor gives for this key, with the construction default
         * passed as the fallback. Nothing is cached between calls.
         */
        public String getValue() {
            return settings.getValue(key, defaultValue);
        }

        /**
         * The argument, including null, is passed straight to the accessor. The reset methods use
         * a null argument to clear string keys.
         */
        public void setValue(String value) {
            settings.saveValue(key, value);
        }

        /**
         * get and set are short aliases of getValue and setValue and behave identically.
         */
        public String get() {
            return getValue();
        }

        public void set(String value) {
            setValue(value);
        }
    }

    /**
     * Follows the same pattern for boolean keys. The setter takes a boxed Boolean so the resets
     * can pass null, while reads return a primitive boolean.
     */
    public static class BooleanSetting {

        private String key;

        private boolean defaultValue;

        public BooleanSetting(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public boolean getValue() {
            return settings.getValue(key, defaultValue);
        }

        public void setValue(Boolean value) {
            settings.saveValue(key, value);
        }

        public boolean get() {
            return getValue();
        }

        public void set(Boolean value) {
            setValue(value);
        }
    }

    /**
     * The integer counterpart: the boxed Integer setter accepts the null that the resets write,
     * while getValue returns an int.
     */
    public static class IntSetting {

        private String key;

        private int defaultValue;

        public IntSetting(String key, int defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public int getValue() {
            return settings.getValue(key, defaultValue);
        }

        public void setValue(Integer value) {
            settings.saveValue(key, value);
        }

        public int get() {
            return getValue();
        }

        public void set(Integer value) {
            setValue(value);
        }
    }

    /**
     * The long counterpart: the setter takes a boxed Long, so the resets can pass null, and reads
     * return a primitive long.
     */
    public static class LongSetting {

        private String key;

        private long defaultValue;

        public LongSetting(String key, long defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public long getValue() {
            return settings.getValue(key, defaultValue);
        }

        public void setValue(Long value) {
            settings.saveValue(key, value);
        }

        public long get() {
            return getValue();
        }

        public void set(Long value) {
            setValue(value);
        }
    }

    /**
     * Each helper writes a disjoint set of keys, so the call order does not change the end state.
     * Some keys are never touched here and survive a full reset. These are distinctId, the utm*
     * keys, pubKey, forceLoggedOut, accountMigratedToProd, firstLaunchTime, upgradedToNewApp,
     * firstLaunchSent, secureHardwareSent, deviceRooted, deviceRootChecked,
     * showMigrationSetupCompleted, showKeyboard, breachServiceEmailSuggestions and
     * hashDerivationValue (the legacy salt that version "1.0" logins still need).
     */
    public static void resetAll() {
        resetLoginState();
        resetCsidState();
        resetFeatureFlags();
        resetNotificationPrompts();
        resetScanAndRatingState();
        // This group clears deviceId and devicePassword, two of the values that
        // BreachDetectionCheck requires to be non-empty.
        resetAccountData();
        resetIdentityState();
        // resetOnboardingState also clears the four breach-service fields by calling
        // resetBreachServiceState, so resetAll makes no separate call for them.
        resetOnboardingState();
    }

    /**
     * Writes null to the subscription, phone-number, OTP, email and hmac keys. subscriptionType
     * gets null rather than its "invalid" construction default, so what a later read returns
     * depends on how PreferenceAccessor handles a saved null.
     */
    public static void resetIdentityState() {
        subscriberId.setValue(null);
        subscriptionCode.setValue(null);
        subscriptionType.setValue(null);
        mdn.setValue(null);
        mdnHash.setValue(null);
        otp.setValue(null);
        email.setValue(null);
        hmac.setValue(null);
    }

    /**
     * Writes null to the csid option flags and to the last password check and last auto breach
     * check times. autoBreachScanEnabled is not in this group; resetAccountData sets it.
     */
    public static void resetCsidState() {
        csidAlwaysCheck.setValue(null);
        csidWeeklyReminder.setValue(null);
        lastPasswordCheckTime.setValue(null);
        lastAutoBreachCheckTime.setValue(null);
        csidImmediateDoneAtLeastOnce.setValue(null);
    }

    /**
     * Writes null to the stored app version, username and verification value, together with the
     * fingerprint IV, encrypted keyphrase and cipher-invalid flag. Clearing the IV and the
     * keyphrase in one group keeps either from surviving without the other. appVersion is the same
     * handle as VERSION_ID, so that name is cleared too.
     */
    public static void resetLoginState() {
        appVersion.setValue(null);
        username.setValue(null);
        verification.setValue(null);
        versionNeedsUpdate.setValue(null);
        fingerprintIv.setValue(null);
        encryptedKeyphrase.setValue(null);
        fingerprintCipherInvalid.setValue(null);
    }

    /**
     * Writes null to the email-scan results, login-screen analysis, login collection flag,
     * dismissed app list, take-me-there note flag, autofill counter, and every rating counter and
     * timestamp.
     */
    public static void resetScanAndRatingState() {
        emailScan.setValue(null);
        emailScanSuccessful.setValue(null);
        loginScreenAnalysis.setValue(null);
        loginCollectionEnabled.setValue(null);
        dismissedAppList.setValue(null);
        takeMeThereNoteShow.setValue(null);
        autoFillCount.setValue(null);
        ratingAnnualStartShownTime.setValue(null);
        ratingAnnualCount.setValue(null);
        ratingLastShownTime.setValue(null);
        rated.setValue(null);
        ratedLastVersion.setValue(null);
    }

    /**
     * Writes null to the account identifiers, device credentials, ID and refresh tokens with their
     * expirations, lockout flag, login attempt counters and timeouts, and cloud backup status.
     * autoBreachScanEnabled is the only key in this group given a value rather than null: it gets
     * true, matching its declared default.
     */
    public static void resetAccountData() {
        accountId.setValue(null);
        deviceId.setValue(null);
        devicePassword.setValue(null);
        accountEmailVerified.setValue(null);
        emailOtp.setValue(null);
        accountLockout.setValue(null);
        anchorId.setValue(null);
        applicationId.setValue(null);
        idToken.setValue(null);
        idTokenExpiration.setValue(null);
        refreshToken.setValue(null);
        refreshTokenExpiration.setValue(null);
        externalReferenceId.setValue(null);
        fcmTokenRegistered.setValue(null);
        accountLastLoginAttemptTime.setValue(null);
        accountLoginTimeout.setValue(null);
        accountLoginAttempt.setValue(null);
        accountPasswordLoginTimeout.setValue(null);
        lastCloudBackup.setValue(null);
        lastCloudBackupFailed.setValue(null);
        autoBreachScanEnabled.setValue(true);
    }

    /**
     * Writes null to the accessibility, notification and recommended-apps flags, the registration
     * time and the four record counters. enableSendPeopleProp is written false explicitly and is
     * the only non-null value in this group.
     */
    public static void resetFeatureFlags() {
        accessibilityEnabled.setValue(null);
        notificationEnabled.setValue(null);
        recommendedAppsSent.setValue(null);
        registrationTime.setValue(null);
        enableSendPeopleProp.setValue(false);
        noOfStolenPasswords.setValue(null);
        noOfCompleteRecords.setValue(null);
        noOfIncompleteRecords.setValue(null);
        noOfHashedRecords.setValue(null);
    }

    /**
     * Writes null to postLaunchNotificationStatus and every notification time, including the
     * status whose construction default is -1.
     */
    public static void resetNotificationPrompts() {
        postLaunchNotificationStatus.setValue(null);
        createAccountNotification.setValue(null);
        setupKeyPhraseNotification.setValue(null);
        turnOnAccessibilityNotification.setValue(null);
        recommendationNotification.setValue(null);
        fingerPrintNotification.setValue(null);
        inboxScanNotification.setValue(null);
        incompleteRecordsNotification.setValue(null);
        incompleteRecords2Notification.setValue(null);
        csidWeeklyReminderNotification.setValue(null);
        createAccountNotificationText.setValue(null);
    }

    /**
     * Unlike most other groups, this one mostly writes explicit values: screen index 0,
     * showTryAnotherEmail true and three flags false. Only the results website, the check address
     * and fromEmailCheckResults are written null before the breach-service fields are cleared.
     */
    public static void resetOnboardingState() {
        lastOnboardingScreen.setValue(0);
        emailCheckCompromised.setValue(false);
        showTryAnotherEmail.setValue(true);
        showBreachServicesSkipButton.setValue(false);
        breachServiceResultsWebsite.setValue(null);
        // Written false even though this handle's construction default is true, so the value
        // stored after a reset differs from the default.
        breachServiceResultsCompromised.setValue(false);
        emailCheckAddress.setValue(null);
        fromEmailCheckResults.setValue(null);
        resetBreachServiceState();
    }

    /**
     * Writes null to the item, app, username and Fuzzwrd breach-service keys. It can be called on
     * its own to clear these four without touching the onboarding keys above.
     */
    public static void resetBreachServiceState() {
        breachServiceItem.setValue(null);
        breachServiceApp.setValue(null);
        breachServiceUsername.setValue(null);
        breachServiceFuzzwrd.setValue(null);
    }
}
