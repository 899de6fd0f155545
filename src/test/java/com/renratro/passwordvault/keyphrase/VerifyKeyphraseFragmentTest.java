/*
 * Robolectric tests of the keyphrase check for a vault that was set up but is locked: setUp sets a
 * phrase, clears the verification value and ends the session, then opens SetupAccountActivity with
 * fragment key 4, which in this state hosts VerifyKeyphraseFragment. tearDown resets shared state
 * again, so values these tests leave behind, such as accountLoginTimeout, are cleared.
 */
package com.renratro.passwordvault.keyphrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renratro.passwordvault.FlowsTestSupport;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.KeyPhraseManager;
import com.renratro.passwordvault.ui.activity.MainActivity;
import com.renratro.passwordvault.ui.activity.SetupAccountActivity;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifyKeyphraseFragmentTest {

    private SetupAccountActivity activity;
    private VerifyKeyphraseFragment fragment;

    /**
     * A vault whose keyphrase was set up earlier, as after signing in to an existing account: the
     * stored record stays, the unlock value and the session do not.
     */
    @Before
    public void setUp() throws Exception {
        FlowsTestSupport.resetState();
        KeyPhraseManager.setupKeyPhrase("blue river at morning".toCharArray());
        VaultSettings.verification.set(null);
        SessionManager.endSession();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupAccountActivity.class)
                .putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 4);
        activity = Robolectric.buildActivity(SetupAccountActivity.class, intent).setup().get();
        fragment = (VerifyKeyphraseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    @After
    public void tearDown() {
        FlowsTestSupport.resetState();
    }

    private void submit(String keyphrase) {
        fragment.editField.setText(keyphrase);
        fragment.nextButton.performClick();
    }

    @Test
    public void rightKeyphraseUnlocksTheVault() {
        // The right phrase must open the session during the click and start MainActivity.
        submit("blue river at morning");

        assertTrue(SessionManager.hasSession());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repeatedFailuresLockVerificationOut() {
        // Five wrong phrases each show the incorrect error; after them accountLoginTimeout reads
        // 1, and then even the right phrase must open no session.
        for (int i = 0; i < 5; i++) {
            submit("wrong keyphrase " + i);
            assertEquals(fragment.getString(R.string.error_keyphrase_incorrect), fragment.errorText.getText().toString());
        }
        assertEquals(1, VaultSettings.accountLoginTimeout.get());

        submit("blue river at morning");

        assertFalse(SessionManager.hasSession());
    }
}
