package com.renratro.passwordvault.subscription;

import java.util.Arrays;
import java.util.List;

/**
 * This is a collection of features that are only provided to premium subscribers.
 */
final class PremiumFeatureGate extends DefaultFeatureGate {
    /**
     * Matching is exact and case-sensitive, so "cloudbackup" is not gated. The list returned by
     * Arrays.asList is fixed-size and cannot grow.
     */
    private static List<String> premiumFeatures = Arrays.asList("BreachDetection", "CloudBackup", "AccountCreation");

    /**
     * This static method hides DefaultFeatureGate.isGated rather than overriding it, so each gate
     * is reached only through its own class name.
     */
    static boolean isGated(String feature) {
        return premiumFeatures.contains(feature);
    }
}
