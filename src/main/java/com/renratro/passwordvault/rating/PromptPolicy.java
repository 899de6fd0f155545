/*
 * Decides whether a rating prompt is due, using stored counters and times together with limits and
 * intervals supplied by flags. A prompt is due when the yearly prompt count is below its cap and
 * the interval for the current rated state has passed. Once 365 days have passed since the yearly
 * start time, the yearly count is zeroed before the check.
 */
package com.renratro.passwordvault.rating;

import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.VaultSettings;

import java.util.concurrent.TimeUnit;

public final class PromptPolicy {

    public static boolean isReminderDue() {

        return resetAndCheckDue();
    }

    private static boolean isAttemptCountExceeded() {
        return VaultSettings.ratingAnnualCount.get() >= FeatureFlags.getRatingMaxAnnualPrompts();
    }

    private static boolean isIntervalElapsed() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - VaultSettings.ratingLastShownTime.get()) >= FeatureFlags.getRatingPromptIntervalSeconds();
    }

    private static boolean resetAndCheckDue() {

        // If a one year time interval (365 days) has elapsed since the first review prompt, reset the counter and start over.
        long resetDaysElapsed = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - VaultSettings.ratingAnnualStartShownTime.get());
        // toDays truncates, so 364 days and 23 hours counts as 364 and no reset happens.
        if (resetDaysElapsed >= 365) {
            VaultSettings.ratingAnnualStartShownTime.set(0L);
            VaultSettings.ratingAnnualCount.set(0);
        }

        if (!isAttemptCountExceeded() && isPromptModeDue()) {
            return true;
        }

        return false;
    }

    private static boolean isSecondaryIntervalElapsed() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - VaultSettings.ratingLastShownTime.get()) >= FeatureFlags.getRatingRepromptIntervalSeconds();
    }

    private static boolean isPromptModeDue() {
        if (VaultSettings.rated.get() == 0) {
            return isIntervalElapsed();
        } else if (VaultSettings.rated.get() == 1) {
            // re-prompt only while the last rated version is below this build number
            return isSecondaryIntervalElapsed() &&
                VaultSettings.ratedLastVersion.get() < 101280000;
        }
        // Any rated value other than 0 or 1 is treated as due at once, with no interval check.
        return true;
    }
}
