/*
 * Drives LoginAttemptTracker through its failure stages and checks the messages of the dialogs it
 * shows, the wait stage kept in VaultSettings, and that the final lockout clears saved logins.
 * setUp starts from VaultSettings.resetAll, enables dialogs with an inflater so shownMessage can
 * read them, and records the lockout callback in lockedOut.
 */
package com.renratro.passwordvault.util;

import static com.renratro.passwordvault.applogin.LoginStoreTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.pwm.android.sprint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginAttemptTrackerTest {
    private LoginAttemptTracker tracker;
    private boolean lockedOut;

    @Before
    public void setUp() {
        VaultSettings.resetAll();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        tracker = new LoginAttemptTracker(activity, 1);
        tracker.setDialogsEnabled(true);
        tracker.setInflater(LayoutInflater.from(activity));
        tracker.setLockoutCallback(() -> lockedOut = true);
    }

    private void fail(int times) {
        for (int i = 0; i < times; i++) {
            tracker.incrementAttempts();
        }
    }

    private static String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString();
    }

    @Test
    public void fiveFailuresStartAWaitThatBlocksFurtherTries() {
        // With fresh settings checkLockout gives true; the second test expects false once locked
        // out, so true means no lockout.
        assertTrue(tracker.checkLockout());
        fail(5);
        // The fifth failure does not refuse this check; it starts a wait of 2 minutes and sets
        // accountLoginTimeout to 1.
        assertTrue(tracker.checkLoginAllowed());
        assertEquals("Please try again in 2 minutes.", shownMessage());
        assertEquals(1, VaultSettings.accountLoginTimeout.get());

        fail(1);
        // A failure during the wait is refused, and the remaining time reads either 2 minutes or 1
        // minute and some seconds, depending on how long the test took.
        assertFalse(tracker.checkLoginAllowed());
        assertTrue(shownMessage().matches("Please try again in (2 minutes|1 minute and \\d+ seconds)\\."));
    }

    @Test
    public void lastStageCountsDownAttemptsThenLockoutClearsTheLogins() {
        // A session key and one stored login are set up so the lockout has a login to remove.
        VaultSettings.appVersion.set("v2-salt");
        SessionManager.updateSession(CryptoUtil.deriveKey("river stone lamp".toCharArray()));
        new LoginStore().addLogin(login("a", "Mail", "ann", "pw1"));
        // Stage 5 with the last attempt 200 minutes ago means the wait has passed and the tracker
        // counts down the remaining attempts.
        VaultSettings.accountLoginTimeout.set(5);
        VaultSettings.accountLastLoginAttemptTime.set(System.currentTimeMillis() - 200 * 60_000L);

        // Three failures leave 2 attempts, so this stage allows five failures in total before
        // lockout.
        fail(3);
        assertTrue(tracker.checkLoginAllowed());
        assertEquals("2 attempts remaining.", shownMessage());

        // The fourth and fifth failures use up the last attempts, so the next check sets
        // accountLockout.
        fail(2);
        tracker.checkLoginAllowed();
        assertTrue(VaultSettings.accountLockout.get());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(lockedOut);
        assertTrue(new LoginStore().getAllLogins().isEmpty());
        // After the lockout dialog is confirmed, checkLockout gives false.
        assertFalse(tracker.checkLockout());
    }
}
