/*
 * Robolectric tests of the unlock screen. Before each test the vault is opened and its session
 * ended, so the screen starts locked. Each test then either types a keyphrase into the keyphrase
 * layout and presses unlock, or sends the exit broadcast. The layout is looked up once in setup,
 * and the field and the button are found inside it.
 */
package com.renratro.passwordvault.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.renratro.passwordvault.FlowsTestSupport;
import com.renratro.passwordvault.HomeStackExit;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MasterPasswordActivityTest {

    private ActivityController<MasterPasswordActivity> controller;
    private View keyphraseLayout;

    @Before
    public void lockedVault() throws Exception {
        VaultScreens.openVault();
        // Ending the session after opening leaves an existing vault with no session key held, so
        // the screen has a vault to unlock.
        SessionManager.endSession();
        controller = Robolectric.buildActivity(MasterPasswordActivity.class).setup();
        keyphraseLayout = controller.get().findViewById(R.id.keyphrase_layout);
    }

    private void enter(String phrase) {
        ((EditText) keyphraseLayout.findViewById(R.id.activity_view_login_account_password)).setText(phrase);
        keyphraseLayout.findViewById(R.id.unlock_button).performClick();
    }

    @Test
    public void rightKeyphraseOpensTheVault() {
        enter(VaultScreens.PHRASE);

        MasterPasswordActivity activity = controller.get();
        // A correct phrase starts a session, sets RESULT_OK and finishes the screen.
        assertTrue(SessionManager.hasSession());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongKeyphraseIsRefusedAndCountsAnAttempt() {
        enter(FlowsTestSupport.refusedPhrase("not my phrase"));

        TextInputLayout layout = keyphraseLayout.findViewById(R.id.view_parent_login_account_password);
        assertEquals(controller.get().getString(R.string.error_keyphrase_incorrect), String.valueOf(layout.getError()));
        assertFalse(SessionManager.hasSession());
        // The attempt counter is read only after the activity is paused, and after a single
        // failure it is expected to be 1.
        controller.pause();
        assertEquals(1, VaultSettings.accountLoginAttempt.getValue());
        // The screen sets -2 after a refused phrase, which is neither RESULT_OK (-1) nor
        // RESULT_CANCELED (0).
        assertEquals(-2, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void homeStackExitClosesTheUnlockScreen() {
        HomeStackExit.sendExitBroadcast(controller.get());
        // The broadcast runs on the main looper, so the looper is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(controller.get().isFinishing());
    }
}
