/*
 * Checks when PromptPolicy.isReminderDue allows a rating prompt, based on the times and counts
 * stored in VaultSettings. setUp marks the user as not rated and starts the annual window now.
 * Each test then moves the last-shown time, the annual start or the count so that one boundary is
 * crossed.
 */
package com.renratro.passwordvault.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renratro.passwordvault.VaultSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PromptPolicyTest {
    /**
     * Captured once per test instance; offsets of whole days keep every case far from a boundary
     * despite the time the test takes to run.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        VaultSettings.resetAll();
        VaultSettings.rated.set(0);
        VaultSettings.ratingAnnualStartShownTime.set(now);
    }

    @Test
    public void ratingPromptIsDueAfterTheIntervalUntilTheAnnualCap() {
        VaultSettings.ratingLastShownTime.set(now);
        assertFalse(PromptPolicy.isReminderDue());

        // Fifteen days ago is past the interval for an unrated user, while just now is not.
        VaultSettings.ratingLastShownTime.set(now - TimeUnit.DAYS.toMillis(15));
        assertTrue(PromptPolicy.isReminderDue());

        // A count of 3 inside the current year blocks the prompt even though the interval has
        // passed.
        VaultSettings.ratingAnnualCount.set(3);
        assertFalse(PromptPolicy.isReminderDue());
    }

    @Test
    public void annualCountStartsOverAfterAYear() {
        VaultSettings.ratingLastShownTime.set(now - TimeUnit.DAYS.toMillis(400));
        // The window began 366 days ago, so the call resets the count to 0 and then allows the
        // prompt; it changes state as well as reporting.
        VaultSettings.ratingAnnualStartShownTime.set(now - TimeUnit.DAYS.toMillis(366));
        VaultSettings.ratingAnnualCount.set(3);

        assertTrue(PromptPolicy.isReminderDue());
        assertEquals(0, VaultSettings.ratingAnnualCount.get());
    }

    @Test
    public void ratedUsersAreAskedAgainOnlyAfterTheLongerInterval() {
        // rated = 1 applies a longer interval: 15 days is too soon, 91 days is enough.
        VaultSettings.rated.set(1);
        VaultSettings.ratingLastShownTime.set(now - TimeUnit.DAYS.toMillis(15));
        assertFalse(PromptPolicy.isReminderDue());

        VaultSettings.ratingLastShownTime.set(now - TimeUnit.DAYS.toMillis(91));
        assertTrue(PromptPolicy.isReminderDue());
    }
}
