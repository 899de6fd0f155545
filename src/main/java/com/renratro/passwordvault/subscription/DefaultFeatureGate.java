package com.renratro.passwordvault.subscription;

/**
 * This class is used to return the default list of free features. For now, it's none.
 */
class DefaultFeatureGate {
    /**
     * Always returns false, so FeatureGate.isFreeTierFeature never matches and no feature is
     * limited to the free tier.
     */
    static boolean isGated(String feature) {
        return false;
    }
}
