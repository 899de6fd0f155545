/*
 * Robolectric tests of the keyphrase reset screen, which takes a code sent by StubBackend and a
 * new keyphrase. setUp starts the backend, creates the account if absent, uses up any code still
 * pending, sets up a vault with a known phrase, opens SetupAccountActivity with fragment key 16
 * and waits until a code was sent and the code field is enabled. Results are judged by opens,
 * which tries the stored verification record with a key derived from a given phrase.
 */
package com.renratro.passwordvault.keyphrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.google.android.material.textfield.TextInputLayout;
import com.renratro.passwordvault.FlowsTestSupport;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginInfoCodec;
import com.renratro.passwordvault.provisioning.KeyPhraseManager;
import com.renratro.passwordvault.sync.EncryptedLogin;
import com.renratro.passwordvault.ui.activity.SetupAccountActivity;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;
import com.renratro.stub.backend.Accounts;
import com.renratro.stub.backend.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResetKeyphraseFragmentTest {

    private static final String EMAIL = "forgetful@example.com";

    private ResetKeyphraseFragment fragment;

    @Before
    public void setUp() throws Exception {
        FlowsTestSupport.resetState();
        StubBackend.start();
        // Created only when absent, so running setUp again does not create the account twice.
        if (Accounts.byIdentification(EMAIL) == null) {
            Accounts.create(EMAIL, "Secret123", "5551230009");
        }
        // A code another test left unused must not pass for the one this screen asks for.
        Accounts.useCode(EMAIL, Accounts.sentCode(EMAIL));
        KeyPhraseManager.setupKeyPhrase("blue river at morning".toCharArray());
        VaultSettings.username.set(EMAIL);

        // The extras pick the fragment and turn off screen-lock support; the fragment is then read
        // from mainLayout of the built activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupAccountActivity.class)
                .putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 16)
                .putExtra("com.renratro.android.password.vault.activity.extra.ScreenLockSupport", false);
        SetupAccountActivity activity = Robolectric.buildActivity(SetupAccountActivity.class, intent).setup().get();
        fragment = (ResetKeyphraseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        FlowsTestSupport.await(() -> Accounts.sentCode(EMAIL) != null && fragment.resetCodeField.isEnabled());
    }

    /**
     * Puts the same phrase in both phrase fields, so only the code decides the outcome.
     */
    private void submit(String code, String keyphrase) {
        fragment.resetCodeField.setText(code);
        fragment.editField.setText(keyphrase);
        fragment.confirmField.setText(keyphrase);
        fragment.nextButton.performClick();
    }

    /** As the app checks a keyphrase: the verification record decodes (a wrong AES key passes the padding about once in 256). */
    private static boolean opens(String keyphrase) {
        // Wraps the verification bytes in an EncryptedLogin so LoginInfoCodec can try them; a null
        // result means the phrase does not open them.
        EncryptedLogin record = new EncryptedLogin();
        record.data = VaultSettings.verification.get();
        return LoginInfoCodec.decodeLoginInfo(record, CryptoUtil.deriveKey(keyphrase.toCharArray())) != null;
    }

    @Test
    public void emailedCodeSetsTheNewKeyphrase() {
        submit(Accounts.sentCode(EMAIL), "green hills at dusk");

        // Once a session opens, the record must open with the new phrase and no longer with the
        // old one.
        FlowsTestSupport.await(SessionManager::hasSession);
        assertNotNull(VaultSettings.verification.get());
        assertFalse(opens("blue river at morning"));
        assertEquals(true, opens("green hills at dusk"));
    }

    @Test
    public void wrongCodeIsRefused() {
        String code = Accounts.sentCode(EMAIL);
        // Picks a code other than the one sent: 000000, or 111111 when 000000 was the sent code.
        submit("000000".equals(code) ? "111111" : "000000", "green hills at dusk");

        TextInputLayout codeLayout = fragment.getView().findViewById(R.id.text_input_reset_code);
        // Waits for the code field's error, then checks its text and that nothing changed: no
        // session, and the old phrase still opens the record.
        FlowsTestSupport.await(() -> codeLayout.getError() != null);
        assertEquals(fragment.getString(R.string.reset_code_invalid), codeLayout.getError().toString());
        assertFalse(SessionManager.hasSession());
        assertEquals(true, opens("blue river at morning"));
    }
}
