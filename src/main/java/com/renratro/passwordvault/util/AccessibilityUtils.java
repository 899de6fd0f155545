/*
 * Answers two status questions: whether this app's accessibility service appears in the system's
 * enabled-services setting, and whether a verification value is stored in the vault settings.
 */
package com.renratro.passwordvault.util;

import android.content.Context;
import android.provider.Settings;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.accessibility.VaultAccessibilityService;

public class AccessibilityUtils {

    public static boolean isAccessibilityServiceEnabled() {
        Context context = (Context)AppConfiguration.getInstance().get("AppContext");

        try {
            // Builds the package/class name that the secure setting lists for an enabled service.
            // The test is a substring match, and a null setting or any exception gives false.
            String settingValue = context.getPackageName() + "/" + VaultAccessibilityService.class.getName();

            String settings = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (settings != null && settings.contains(settingValue)) {
                return true;
            }
        } catch (Exception ignore) {}

        return false;
    }

    public static boolean hasStoredValue() {
        return (VaultSettings.verification.getValue() != null);
    }
}
