package com.renratro.passwordvault.subscription;

/**
 * This is used to check which subscription tier a feature belongs to.
 */
public final class FeatureGate {
    /**
     * Always false while DefaultFeatureGate.isGated returns false.
     */
    public static boolean isFreeTierFeature(String feature) {
        return DefaultFeatureGate.isGated(feature);
    }

    /**
     * True only for the names listed in PremiumFeatureGate.
     */
    public static boolean isPremiumFeature(String feature) {
        return PremiumFeatureGate.isGated(feature);
    }
}
