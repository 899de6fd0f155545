/*
 * Robolectric tests of ChangeKeyPhraseActivity: setUp creates a vault with a known phrase, stores
 * one login while its key is the session key, and opens the screen. Each test drives the screen in
 * two saves, the first with the current phrase and the second with the new phrase and its
 * confirmation, then reads the result back from LoginStore and SessionManager. oldKey is copied
 * before the key array is handed to SessionManager, so comparisons use the starting bytes whatever
 * later happens to that array.
 */
package com.renratro.passwordvault.keyphrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renratro.passwordvault.FlowsTestSupport;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoCodec;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.provisioning.KeyPhraseManager;
import com.renratro.passwordvault.sync.EncryptedLogin;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChangeKeyPhraseActivityTest {

    private ChangeKeyPhraseActivity activity;
    private byte[] oldKey;

    @Before
    public void setUp() throws Exception {
        FlowsTestSupport.resetState();
        // An earlier test's "mail-1", under another key, would be the one storedMail() finds.
        new LoginStore().deleteAllLogins();
        byte[] key = KeyPhraseManager.setupKeyPhrase("blue river at morning".toCharArray());
        oldKey = Arrays.copyOf(key, key.length);
        SessionManager.updateSession(key);
        LoginInfo login = new LoginInfo();
        login.id = "mail-1";
        login.displayName = "Mail";
        login.username = "ann";
        login.fuzzwrd = "s3cret-mail";
        login.url = "https://mail.example.com";
        new LoginStore().addLogin(login);

        activity = Robolectric.buildActivity(ChangeKeyPhraseActivity.class).setup().get();
    }

    private void save() {
        // Clicks the save menu item, then advances the main looper 2 s so work posted within that
        // time runs.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Returns the first record not marked deleted, which after setUp's deleteAllLogins is mail-1;
     * null if there is none.
     */
    private static EncryptedLogin storedMail() {
        for (EncryptedLogin login : new LoginStore().getAllLogins()) {
            if (!login.del) {
                return login;
            }
        }
        return null;
    }

    @Test
    public void newKeyphraseReencryptsTheLogins() {
        activity.currentPasswordField.setText("blue river at morning");
        save();
        activity.keyPhraseField.setText("green hills at dusk");
        activity.confirmPasswordField.setText("green hills at dusk");
        save();

        // Polls until saving has stopped with no error text and the session key differs from
        // oldKey; the login must then decode with the new key and no longer with the old one.
        FlowsTestSupport.await(() -> !activity.saving && activity.errorView.length() == 0
                && !Arrays.equals(oldKey, SessionManager.getSessionKey()));
        EncryptedLogin mail = storedMail();
        assertEquals("s3cret-mail", LoginInfoCodec.decodeLoginInfo(mail, SessionManager.getSessionKey()).fuzzwrd);
        assertNull(LoginInfoCodec.decodeLoginInfo(mail, oldKey));
    }

    @Test
    public void wrongOrSameKeyphraseChangesNothing() {
        // A phrase from FlowsTestSupport.refusedPhrase must fail the first step, with the
        // incorrect-keyphrase error on the current-password layout.
        activity.currentPasswordField.setText(FlowsTestSupport.refusedPhrase("red stone at night"));
        save();
        assertEquals(activity.getString(R.string.error_keyphrase_incorrect),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout)
                        activity.findViewById(R.id.text_input_current_master_password)).getError()));

        activity.currentPasswordField.setText("blue river at morning");
        save();
        // Giving the current phrase as the new one must fail with the same-keyphrase message and
        // leave both the session key and the stored login as they were.
        activity.keyPhraseField.setText("blue river at morning");
        activity.confirmPasswordField.setText("blue river at morning");
        save();

        assertEquals(activity.getString(R.string.error_keyphrase_same), activity.errorView.getText().toString());
        assertTrue(Arrays.equals(oldKey, SessionManager.getSessionKey()));
        assertEquals("s3cret-mail", LoginInfoCodec.decodeLoginInfo(storedMail(), oldKey).fuzzwrd);
    }
}
