/*
 * Robolectric tests of the first-keyphrase screen, opened in SetupAccountActivity with fragment
 * key 4 after resetting shared state. submit fills the phrase and confirmation and presses next;
 * success is judged by a session opening and AccessibilityUtils reporting a stored value, a
 * refusal by neither happening.
 */
package com.renratro.passwordvault.keyphrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renratro.passwordvault.FlowsTestSupport;
import com.renratro.passwordvault.ui.activity.SetupAccountActivity;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupKeyPhraseFragmentTest {

    private SetupKeyPhraseFragment fragment;

    @Before
    public void setUp() {
        FlowsTestSupport.resetState();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupAccountActivity.class)
                .putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 4);
        SetupAccountActivity activity = Robolectric.buildActivity(SetupAccountActivity.class, intent).setup().get();
        fragment = (SetupKeyPhraseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    private void submit(String keyphrase, String confirmation) {
        fragment.editField.setText(keyphrase);
        fragment.confirmPasswordField.setText(confirmation);
        fragment.nextButton.performClick();
    }

    @Test
    public void firstKeyphraseIsSavedAndStartsTheSession() {
        submit("blue river at morning", "blue river at morning");

        // The session can open after the click returns, so await polls for it.
        FlowsTestSupport.await(SessionManager::hasSession);
        assertTrue(AccessibilityUtils.hasStoredValue());
    }

    @Test
    public void tooShortOrMismatchedKeyphraseIsRefused() {
        // A phrase the screen judges too short is refused, and the confirmation field must be left
        // empty.
        submit("short", "short");
        assertEquals("", fragment.confirmPasswordField.getText().toString());

        // A confirmation that differs must show the mismatch error on the confirmation layout.
        submit("blue river at morning", "blue river at noon");
        assertEquals(fragment.getString(R.string.error_keyphrase_mismatch),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout)
                        fragment.getView().findViewById(R.id.text_input_confirm_password)).getError()));

        assertFalse(AccessibilityUtils.hasStoredValue());
        assertFalse(SessionManager.hasSession());
    }
}
