/*
 * Normalizes plan names and decides feature access: premium features need the premium plan,
 * free-tier features need free or premium, and any other feature is allowed for every non-null
 * plan, including invalid.
 */
package com.renratro.passwordvault.subscription;

/**
 * Checks whether a feature is allowed, given a subscription plan.
 */
public class SubscriptionPlan {
    /**
     * Case is folded first, so "Premium" gives "premium", while "gold" or null gives "invalid".
     */
    public static String normalizePlan(String value) {
        if (value == null) {
            return "invalid";
        }
        value = value.toLowerCase();
        if (!"free".equals(value) && !"premium".equals(value) && !"invalid".equals(value)) {
            value = "invalid";
        }
        return value;
    }


    public static boolean isAllowed(String plan, String feature) {
        if (plan == null) {
            return false;
        }

        plan = plan.toLowerCase();

        if (FeatureGate.isPremiumFeature(feature)) {
            return "premium".equals(plan);
        }

        else if (FeatureGate.isFreeTierFeature(feature)) {
            return "premium".equals(plan) || "free".equals(plan);
        }

        else {
            return true;
        }
    }
}
