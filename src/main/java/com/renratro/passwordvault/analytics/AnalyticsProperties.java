/*
 * Builds the identity strings and the device property map that go with analytics data, reading
 * nearly every value from VaultSettings and app resources. addDeviceProperties fills a map the
 * caller owns. Every value goes through putIfPresent, so null and empty-string values are skipped
 * rather than stored, and the UTM attribution keys are added last. It has one side effect: when no
 * MHash is stored but a raw MDN is, it computes the SHA-1 hex and saves it so later calls reuse
 * it. Timestamps are rendered as UTC strings, and zero means unset.
 */
package com.renratro.passwordvault.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.csid.HashUtils;
import com.renratro.passwordvault.fingerprint.FingerprintState;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.MdnUtil;
import com.renratro.pwm.android.sprint.R;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

public class AnalyticsProperties {
    public static String getAppInstanceId(Context context) {
        // Dots become dashes, so package "a.b.c" with MDN "555" yields "a-b-c-555".
        String appName = context.getPackageName().replace(".", "-");
        return appName + "-" + MdnUtil.getMdn(context);
    }

    public static String getEventPrefix(Context context) {
        return context.getResources().getString(R.string.EventPrefix);
    }

    public static String getUserId() {
        return VaultSettings.distinctId.get();
    }

    /**
     * Adds device related properties to properties dictionary
     */
    public static void addDeviceProperties(Context context, final Map<String, Object> properties) {
        // The UseCognito resource decides whether ReportId is read from the unified account
        // settings; when it is false, eCareId stays null and putIfPresent drops the key.
        boolean useCognitoKeys = context.getResources().getBoolean(R.bool.UseCognito);

		String userId = VaultSettings.accountId.get();
		String deviceId = VaultSettings.deviceId.get();
		boolean accessibilityEnabled = AccessibilityUtils.isAccessibilityServiceEnabled();
		boolean notificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
		String eCareId = null;
		if(useCognitoKeys) {
			eCareId = (String) UnifiedAccountSetting.ReportingId.getValue();
		}

        // A missing account id is reported as the literal "Un-Registered-User" rather than
        // omitted, while AccountSetupComplete below is computed from the raw value.
        putIfPresent(properties, "AccountId", userId == null ? "Un-Registered-User" : userId);
        putIfPresent(properties, "DeviceId", deviceId);
        putIfPresent(properties, "AccessibilityEnabled", accessibilityEnabled);
        putIfPresent(properties, "NotificationEnabled", notificationEnabled);
        // formatTimestamp returns null for 0, so an unset first-launch time drops this key.
        putIfPresent(properties, "FirstLaunchTime", formatTimestamp(VaultSettings.firstLaunchTime.get()));
        putIfPresent(properties, "ReportId", eCareId);
        putIfPresent(properties, "CarrierId", context.getString(R.string.AnalyticsCarrierId));
        putIfPresent(properties, "PwmDistinctId", getUserId());
		putIfPresent(properties, "deviceOsType", "Android");
        String mdnHash = VaultSettings.mdnHash.get();
		// The stored hash is preferred. Otherwise the raw MDN is hashed once and cached in
		// settings, so later calls take the first branch. When both are empty, no MHash key is
		// written.
		if(!TextUtils.isEmpty(VaultSettings.mdnHash.get())){
           putIfPresent(properties, "MHash", mdnHash);
        }
		else if (!TextUtils.isEmpty(VaultSettings.mdn.get())){
		    mdnHash = HashUtils.sha1Hex(VaultSettings.mdn.get());
		    VaultSettings.mdnHash.set(mdnHash);
		    putIfPresent(properties, "MHash", mdnHash);
        }
		// rated is three-valued: 2 omits the key, 1 maps to true and any other value maps to
		// false.
		int rated = VaultSettings.rated.get();
        if (rated != 2) {
            putIfPresent(properties, "Rated", rated == 1);
        }
		
		// The next two keys are written only when their feature flag is on and the stored value is
		// non-empty.
		if(FeatureFlags.useExternalReferenceId()){
			if (!TextUtils.isEmpty(VaultSettings.externalReferenceId.get())) {
				putIfPresent(properties, "ExternalReferenceId", VaultSettings.externalReferenceId.get());
			}
		}

		if(FeatureFlags.useSubscriberId()){
			if (!TextUtils.isEmpty(VaultSettings.subscriberId.get())){				
				putIfPresent(properties, "SubscriberId", VaultSettings.subscriberId.get());
			}
		}
		
		// "invalid" is treated the same as a missing subscription type and left out.
		if (!TextUtils.isEmpty(VaultSettings.subscriptionType.get()) && !"invalid".equals(VaultSettings.subscriptionType.get())) {				
			putIfPresent(properties, "SubscriptionType", VaultSettings.subscriptionType.get());
		}
		
		if (!TextUtils.isEmpty(VaultSettings.subscriptionCode.get())) {				
			putIfPresent(properties, "SubscriptionCode", VaultSettings.subscriptionCode.get());
		}

        long lastOngoingCheck = VaultSettings.lastPasswordCheckTime.get();
        // Zero or a negative value means no ongoing check has run, so the key is left out.
        if (lastOngoingCheck > 0)
        {
            putIfPresent(properties, "LastOngoingCheck", formatTimestamp(lastOngoingCheck));
        }

        // True only for a non-empty accountId; a null id also got the placeholder in AccountId
        // above, so the two keys can disagree.
        boolean accountSetupComplete = !TextUtils.isEmpty(userId);
        putIfPresent(properties, "AccountSetupComplete",accountSetupComplete);

        // Inventory characteristics
        long noOfIncompleteRecords = VaultSettings.noOfIncompleteRecords.get();
        putIfPresent(properties, "NoOfIncompleteRecords", noOfIncompleteRecords);

        long noOfCompleteRecords = VaultSettings.noOfCompleteRecords.get();
        putIfPresent(properties, "NoOfCompleteRecords", noOfCompleteRecords);

        putIfPresent(properties, "NoOfStolenPasswords", VaultSettings.noOfStolenPasswords.get());
        putIfPresent(properties, "NoOfHashedRecords", VaultSettings.noOfHashedRecords.get());
        // The sum of the two counters, e.g. 3 incomplete plus 7 complete gives 10; hashed and
        // stolen counts are not added in.
        putIfPresent(properties, "TotalRecords", noOfIncompleteRecords + noOfCompleteRecords);
    
		int upgraded = VaultSettings.upgradedToNewApp.get();
        // Same three-valued handling as Rated: 2 omits the key, 1 is true and anything else is
        // false.
        if (upgraded != 2) {
            putIfPresent(properties, "UpgradedToNewApp", upgraded == 1);
        }

        // Automatic weekly breach check or not
        putIfPresent(properties, "AutoWeeklyBreachCheck", VaultSettings.autoBreachScanEnabled.get());

        putIfPresent(properties, "FingerprintSupport", FingerprintState.isEnabled());

        addUtmProperties(properties);
    }

    /**
     * Copies the stored UTM attribution into the map; any value that is absent or empty is skipped
     * per key.
     */
    static void addUtmProperties(Map<String, Object> properties)
	{
        putIfPresent(properties, "UtmCampaign", VaultSettings.utmCampaign.get());
        putIfPresent(properties, "UtmContent", VaultSettings.utmContent.get());
        putIfPresent(properties, "UtmVariant", VaultSettings.utmVariant.get());
        putIfPresent(properties, "UtmSource", VaultSettings.utmSource.get());

        // Set "Channel" in the same way as "UtmSource".
        putIfPresent(properties, "Channel", VaultSettings.utmSource.get());
    }


    /**
     * Add to Map conditionally(based on null/empty)
     */
    public static void putIfPresent(Map<String, Object> map, String key, Object val) {
        // "".equals(val) is true only for an empty String, so Boolean false, numeric zero and
        // whitespace-only strings are still stored.
        if (val != null && !"".equals(val)) {
            map.put(key, val);
        }
    }

    private static String formatTimestamp(long timestamp) {
        if (timestamp == 0) {
            return null;
        }

        // The pattern has no milliseconds or zone suffix; forcing UTC makes the output the same
        // whatever the device time zone is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(timestamp);
    }
}
