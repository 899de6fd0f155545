package com.renratro.passwordvault;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's feature switches and tuning values. Each value is read from the typed configuration
 * (keys "Feature.*", loaded by the Application from the shipped configuration file) when it is
 * asked for, falling back to the default given here; so the values are usable before init().
 */
public class FeatureFlags {

    /**
     * Called once from the splash screen. The configuration is already loaded by then, and every
     * getter reads it directly, so there is nothing to fetch.
     */
    public static void init(Context context) {
    }

    /**
     * Called as each screen starts; likewise a no-op, since no remote source of flags exists.
     */
    public static void update(Context context) {
    }

    public static boolean isEnabled() { return flag("BreachDetection", true); }
    public static boolean isEmailScanEnabled() { return flag("EmailScan", true); }
    public static boolean isAccessibilityCardEnabled() { return flag("AccessibilityCard", true); }
    public static boolean isSignatureCaptureEnabled() { return flag("SignatureCapture", true); }
    public static boolean isAppSignatureEnabled() { return flag("AppSignature", true); }
    public static boolean isBreachScanEnabled() { return flag("BreachScan", true); }
    public static boolean isBreachAlertEnabled() { return flag("BreachAlert", true); }
    public static boolean isBreachIndicatorEnabled() { return flag("BreachIndicator", true); }
    public static boolean isShutdownRequired() { return flag("ShutdownRequired", false); }
    public static boolean isUpgradeRequired() { return flag("UpgradeRequired", false); }
    public static boolean isAutofillEnabled() { return flag("Autofill", true); }
    public static boolean isTakeMeThereEnabled() { return flag("TakeMeThere", true); }
    public static boolean isEsEnabled() { return flag("Es", true); }
    public static boolean isInboxScanSupported() { return flag("InboxScan", true); }
    public static boolean isAutoBreachAvailable() { return flag("AutoBreachAvailable", true); }
    public static boolean isAutoBreachSupported() { return flag("AutoBreachSupported", true); }
    public static boolean isUsernameHashEnabled() { return flag("UsernameHash", true); }
    public static boolean isUnsaltedHashEnabled() { return flag("UnsaltedHash", true); }
    public static boolean isSha256Enabled() { return flag("Sha256", true); }
    public static boolean isAppSpecificEnabled() { return flag("AppSpecific", true); }
    public static boolean isAnalyticsEnabled() { return flag("Analytics", true); }
    public static boolean useExternalReferenceId() { return flag("UseExternalReferenceId", false); }
    public static boolean useSubscriberId() { return flag("UseSubscriberId", false); }

    public static long getAutoBreachIntervalSeconds() { return number("AutoBreachIntervalSeconds", 7 * 24 * 3600L); }
    public static long getTimeout() { return number("TimeoutMillis", 3000L); }
    public static long getStatusMessageDelay() { return number("StatusMessageDelayMillis", 1500L); }
    public static int getRatingMaxAnnualPrompts() { return (int) number("RatingMaxAnnualPrompts", 3L); }
    public static long getRatingPromptIntervalSeconds() { return number("RatingPromptIntervalSeconds", 14 * 24 * 3600L); }
    public static long getRatingRepromptIntervalSeconds() { return number("RatingRepromptIntervalSeconds", 90 * 24 * 3600L); }

    public static String getExpertPhoneNumber() { return text("ExpertPhoneNumber"); }
    public static String getInvalidSubscriberUrl() { return text("InvalidSubscriberUrl"); }
    public static String getUserEmail() { return text("UserEmail"); }

    public static Set<String> getUsernameKeywords() { return set("UsernameKeywords"); }
    public static Set<String> getExcludedKeywords() { return set("ExcludedKeywords"); }
    public static Set<String> getDomains() { return set("Domains"); }
    public static Set<String> getAllowedPackages() { return set("AllowedPackages"); }

    private static boolean flag(String name, boolean defaultValue) {
        String value = text(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    private static long number(String name, long defaultValue) {
        String value = text(name);
        return value == null ? defaultValue : Long.parseLong(value.trim());
    }

    private static String text(String name) {
        return AppConfiguration2.getInstance().get("Feature." + name, String.class, null);
    }

    /** A comma-separated value as a new, mutable set of lower-case entries. */
    private static Set<String> set(String name) {
        Set<String> values = new HashSet<>();
        String value = text(name);
        if (!TextUtils.isEmpty(value)) {
            for (String item : Arrays.asList(value.split(","))) {
                if (!item.trim().isEmpty()) {
                    values.add(item.trim().toLowerCase());
                }
            }
        }
        return values;
    }
}
