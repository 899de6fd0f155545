/*
 * Reports whether breach detection can be offered: the account session must hold the
 * BreachDetection subscription, FeatureFlags.isEnabled() must be true, and the stored device ID
 * and device password must both be non-empty.
 */
package com.renratro.passwordvault;

import android.text.TextUtils;

import com.renratro.passwordvault.provisioning.AccountSession;

public final class BreachDetectionCheck {

    public static boolean isBreachDetectionAvailable() {
        return AccountSession.getInstance().isSubscriptionType("BreachDetection") &&
                FeatureFlags.isEnabled() &&
                !TextUtils.isEmpty(VaultSettings.deviceId.getValue()) &&
                !TextUtils.isEmpty(VaultSettings.devicePassword.getValue());
    }
}
