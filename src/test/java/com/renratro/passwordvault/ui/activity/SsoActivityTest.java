/*
 * Exercises sign-in from a shared session. One test stores a backend-issued id token in the shared
 * account settings and checks that sign-in moves to keyphrase setup. The other clears the token
 * and checks that an error shows and nothing is stored. The activity starts with an email extra
 * and its next button is clicked. awaitNextStarted then polls until a screen starts or the error
 * view appears.
 */
package com.renratro.passwordvault.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.pwm.android.sprint.R;
import com.renratro.stub.backend.Accounts;
import com.renratro.stub.backend.PasswordManagerEndpoints;
import com.renratro.stub.backend.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SsoActivityTest {

    @Before
    public void setUp() {
        StubBackend.start();
        VaultSettings.resetAll();
    }

    private static SsoActivity start(String email) {
        // The email extra becomes the text of the username view, as the first test asserts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SsoActivity.class)
                .putExtra("com.renratro.android.password.vault.activity.extra.Email", email);
        return Robolectric.buildActivity(SsoActivity.class, intent).setup().get();
    }

    /**
     * Returns the first intent the activity starts, or null after 20 seconds or once the error
     * view is visible. Visibility is checked before each round, so an error ends the wait without
     * another 50 ms sleep.
     */
    private static Intent awaitNextStarted(SsoActivity activity, View errorView) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && errorView.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void sharedSessionSignsInAndLeadsToKeyphraseSetup() throws InterruptedException {
        // The session another app of the family shares: an account and its id token.
        Accounts.Account account = Accounts.create("shared.user@example.com", "Correct-Horse-42", "2025550177");
        Accounts.Token token = Accounts.issueIdToken(account);
        // Both the token and its expiry are stored, so the activity finds a session that is
        // present and current.
        UnifiedAccountSetting.IdToken.setValue(token.value);
        UnifiedAccountSetting.IdTokenExpiration.setValue(token.expires);
        // The finally block turns the paid flag off for later tests.
        PasswordManagerEndpoints.setPaid(true);
        try {
            SsoActivity activity = start("shared.user@example.com");
            assertEquals("shared.user@example.com", ((TextView) activity.findViewById(R.id.username)).getText().toString());
            activity.findViewById(R.id.next_button).performClick();

            Intent next = awaitNextStarted(activity, activity.findViewById(R.id.error_message));
            assertEquals(SetupAccountActivity.class.getName(), next.getComponent().getClassName());
            // The default 0 makes a missing fragment key fail the check against 4.
            assertEquals(4, next.getIntExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 0));
            assertEquals("shared.user@example.com", VaultSettings.username.get());
        } finally {
            PasswordManagerEndpoints.setPaid(false);
        }
    }

    @Test
    public void withoutASharedSessionTheErrorShowsAndNothingIsStored() throws InterruptedException {
        // A null token leaves no shared session to sign in with.
        UnifiedAccountSetting.IdToken.setValue(null);
        SsoActivity activity = start("nobody@example.com");
        activity.findViewById(R.id.next_button).performClick();

        assertNull(awaitNextStarted(activity, activity.findViewById(R.id.error_message)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_message).getVisibility());
        assertFalse(AccountSession.getInstance().hasAccountId());
        // The next button is enabled after the failure, so the user can try again.
        assertEquals(true, activity.findViewById(R.id.next_button).isEnabled());
    }
}
