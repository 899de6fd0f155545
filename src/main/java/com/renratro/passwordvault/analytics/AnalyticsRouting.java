/*
 * Decides per event whether tracking is on and whether it is sent in realtime, using configuration
 * keys derived from scope and event name. The mode lookup tries the per-event key first, then
 * AnalyticEventDefault, then falls back to "batch".
 */
package com.renratro.passwordvault.analytics;

import android.text.TextUtils;

import com.renratro.android.lib.analytics.AnalyticsEvent;
import com.renratro.android.lib.common.configuration.TypedConfiguration;

public class AnalyticsRouting {

    /**
     * Returns false when analytics is globally disabled or the resolved mode is "off" in any
     * letter case; any other mode, including unrecognised strings, counts as enabled.
     */
    protected static boolean isTrackingEnabled(String scope, String eventName) {
        if (!TypedConfiguration.getInstance().get("EnableAnalytics", Boolean.class, false)) {
            return false;
        }

        String trackingMode = lookupTrackingMode(scope, eventName);
        if ("off".equalsIgnoreCase(trackingMode)) {
            return false;
        }

        return true;
    }

    protected static boolean isRealtime(AnalyticsEvent event) {
        String trackingMode = getTrackingMode(event);
        // Only "realtime" (any case) triggers an immediate send; "batch" or any other value leaves
        // the event queued.
        return "realtime".equalsIgnoreCase(trackingMode);
    }

    private static String eventKey(String scope, String eventName) {
        // Key is AnalyticEvent_{scope}_{name}, or AnalyticEvent_{name} without a scope.
        String key = !TextUtils.isEmpty(scope) ? String.format("%s_%s", scope, eventName) : eventName;
        // Example: scope "vault" and name "Open" give "AnalyticEvent_vault_Open", while an empty
        // scope gives "AnalyticEvent_Open".
        return String.format("AnalyticEvent_%s", key);
    }

    private static String lookupTrackingMode(String scope, String eventName) {
        // Per-event setting first, then the configured default, then "batch".
        String key = eventKey(scope, eventName);
        String value = TypedConfiguration.getInstance().get(key, String.class, null);
        if (value != null) {
            return value;
        }

        value = TypedConfiguration.getInstance().get("AnalyticEventDefault", String.class, null);
        return value != null ? value : "batch";
    }

    public static String getTrackingMode(AnalyticsEvent event) {
        return lookupTrackingMode(event.scope, event.name);
    }
}
