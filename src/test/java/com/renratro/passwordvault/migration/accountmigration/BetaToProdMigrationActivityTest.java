/*
 * Robolectric tests of BetaToProdMigrationActivity against StubBackend, with a beta username set.
 * One test submits the form and expects the backend's answer as error text; the other checks that
 * passwords that differ show an error on the confirmation field.
 */
package com.renratro.passwordvault.migration.accountmigration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.renratro.passwordvault.FlowsTestSupport;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.pwm.android.sprint.R;
import com.renratro.stub.backend.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BetaToProdMigrationActivityTest {

    private BetaToProdMigrationActivity activity;

    @Before
    public void setUp() {
        FlowsTestSupport.resetState();
        StubBackend.start();
        VaultSettings.username.set("beta.user@example.com");
        activity = Robolectric.buildActivity(BetaToProdMigrationActivity.class).setup().get();
    }

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void migrationSendsTheFormAndShowsTheServersAnswer() {
        fill(R.id.email_code, "123456");
        fill(R.id.password, "NewSecret1");
        fill(R.id.confirm_password, "NewSecret1");
        // With the code and two matching passwords filled, submit must be enabled.
        assertTrue(activity.findViewById(R.id.submitButton).isEnabled());
        activity.findViewById(R.id.submitButton).performClick();

        TextView error = activity.findViewById(R.id.error_message);
        // The answer arrives after the click, so await polls for error text; it must be the
        // MDN_OTP_INVALID message and the account must stay unmigrated.
        FlowsTestSupport.await(() -> error.length() > 0);
        assertEquals(activity.getString(StatusCode.MDN_OTP_INVALID.getMessageId()), error.getText().toString());
        assertFalse(VaultSettings.accountMigratedToProd.get());
    }

    @Test
    public void mismatchedPasswordsAreRefused() {
        fill(R.id.email_code, "123456");
        fill(R.id.password, "NewSecret1");
        fill(R.id.confirm_password, "NewSecret2");
        // Focus moves into the confirmation field and then out of it, so a check run when that
        // field loses focus can show the error.
        activity.findViewById(R.id.confirm_password).requestFocus();
        activity.findViewById(R.id.password).requestFocus();

        assertEquals(activity.getString(R.string.error_password_mismatch),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout)
                        activity.findViewById(R.id.text_input_confirm_password)).getError()));
    }
}
