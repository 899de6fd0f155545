package com.renratro.passwordvault.accountrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.renratro.passwordvault.FlowsTestSupport;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.ui.activity.SetupAccountActivity;
import com.renratro.stub.backend.Accounts;
import com.renratro.stub.backend.PasswordManagerEndpoints;
import com.renratro.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountRecoveryTest {

    private static final String EMAIL = "pat@example.com";

    @Before
    public void setUp() {
        FlowsTestSupport.resetState();
        StubBackend.start();
        if (Accounts.byIdentification(EMAIL) == null) {
            Accounts.create(EMAIL, "OldSecret1", "5551230010");
        }
        Accounts.byIdentification(EMAIL).password = "OldSecret1";
        // A code another test left unused must not pass for the one this screen asks for.
        Accounts.useCode(EMAIL, Accounts.sentCode(EMAIL));
        VaultSettings.mdn.set("5551230010");
        // Finishing a password change signs in again and syncs the cloud backup (paid plan).
        PasswordManagerEndpoints.setPaid(true);
    }

    @After
    public void tearDown() {
        PasswordManagerEndpoints.setPaid(false);
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("com.renratro.android.password.vault.activity.extra.Email", EMAIL)
                .putExtra("com.renratro.android.password.vault.activity.extra.ScreenLockSupport", false);
    }

    private static void submit(BaseAccountRecoveryActivity activity, String code, String password) {
        activity.codeField.setText(code);
        activity.passwordField.setText(password);
        activity.nextButton.performClick();
    }

    @Test
    public void changePasswordWithTheEmailedCode() {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, intent(ChangePasswordActivity.class)).setup().get();
        FlowsTestSupport.await(() -> Accounts.sentCode(EMAIL) != null);

        String code = Accounts.sentCode(EMAIL);
        submit(activity, "000000".equals(code) ? "111111" : "000000", "NewSecret2");
        FlowsTestSupport.await(() -> activity.nextButton.isEnabled());
        assertFalse(activity.isFinishing());
        assertEquals("OldSecret1", Accounts.byIdentification(EMAIL).password);

        submit(activity, code, "NewSecret2");
        FlowsTestSupport.await(activity::isFinishing);
        assertEquals("NewSecret2", Accounts.byIdentification(EMAIL).password);
    }

    @Test
    public void forgottenPasswordIsResetAfterTheDialog() {
        PasswordResetActivity activity = Robolectric.buildActivity(PasswordResetActivity.class, intent(PasswordResetActivity.class)).setup().get();
        activity.usernameField.setText(EMAIL);
        activity.nextButton.performClick();
        FlowsTestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("verification-dialog") != null);
        Dialog dialog = ((VerificationDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("verification-dialog")).getDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FlowsTestSupport.await(() -> Accounts.sentCode(EMAIL) != null && activity.validateFlow);

        submit(activity, Accounts.sentCode(EMAIL), "NewSecret3");

        FlowsTestSupport.await(activity::isFinishing);
        assertEquals("NewSecret3", Accounts.byIdentification(EMAIL).password);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(SetupAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weakPasswordIsNotSent() {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, intent(ChangePasswordActivity.class)).setup().get();
        FlowsTestSupport.await(() -> Accounts.sentCode(EMAIL) != null);

        submit(activity, Accounts.sentCode(EMAIL), "alllowercase1");

        assertTrue(activity.nextButton.isEnabled());
        assertEquals(activity.getString(com.renratro.pwm.android.sprint.R.string.error_password_min_max, 9),
                String.valueOf(activity.passwordLayout.getError()));
        assertEquals("OldSecret1", Accounts.byIdentification(EMAIL).password);
    }
}
