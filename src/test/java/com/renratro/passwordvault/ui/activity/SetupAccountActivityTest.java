/*
 * Drives the account setup screen under Robolectric against a local backend, one flow per test:
 * creating an account with a texted code, signing in as a paid or free user, refusing a wrong
 * password, and running the breach-service steps up to the subscription dialog. Each test starts
 * the activity with a fragment key extra, reads the fragment in the main container, types into
 * views by id and clicks, then polls with await until backend work moves the screen on. Backend
 * accounts, the paid flag, VaultSettings and AccountSession are shared between tests, so setUp and
 * try/finally blocks put them back.
 */
package com.renratro.passwordvault.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.keyphrase.KeyPhraseSetupFragment;
import com.renratro.passwordvault.keyphrase.SetupKeyPhraseFragment;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.ui.fragment.AddBreachServiceFragment;
import com.renratro.passwordvault.ui.fragment.BreachServiceCompleteFragment;
import com.renratro.passwordvault.ui.fragment.BreachServicesFragment;
import com.renratro.passwordvault.ui.fragment.CreateAccountPasswordFragment;
import com.renratro.passwordvault.ui.fragment.OtpFragment;
import com.renratro.passwordvault.ui.fragment.PasswordSetupFragment;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SetupAccountActivityTest {

    @Before
    public void setUp() {
        // Every test begins with a started backend and reset VaultSettings, so values tests set
        // here, such as forceLoggedOut or lastOnboardingScreen, don't carry into the next test.
        StubBackend.start();
        VaultSettings.resetAll();
    }

    static SetupAccountActivity start(int fragmentKey) {
        // The fragment key picks the first step shown; in these tests keys 13 and 19 open
        // PasswordSetupFragment and 32 opens BreachServicesFragment. setup() runs create, start
        // and resume, so the views exist once this returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupAccountActivity.class)
                .putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", fragmentKey);
        return Robolectric.buildActivity(SetupAccountActivity.class, intent).setup().get();
    }

    /**
     * Returns the fragment now filling the main container, or null if none; the tests detect a
     * step change with instanceof checks on it.
     */
    static Fragment current(SetupAccountActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    /**
     * Polls for up to 20 seconds of wall time. Each round moves the main looper's clock forward
     * 100 ms, running delayed posts due in that window, then sleeps 20 ms so backend threads can
     * deliver. A condition still false at the deadline fails the test with an AssertionError.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of polling on.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Throws ClassCastException if the id is not an EditText; setText fires the field's
     * TextWatchers as typing would.
     */
    static void fill(SetupAccountActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newAccountIsCreatedWithPasswordAndTextedCodeThenKeyphraseSetupOpens() {
        SetupAccountActivity activity = start(13);
        assertTrue(current(activity) instanceof PasswordSetupFragment);
        fill(activity, R.id.username, "new.user@example.com");
        fill(activity, R.id.mdn, "2025550143");
        fill(activity, R.id.password, "Correct-Horse-42");
        fill(activity, R.id.confirm_password, "Correct-Horse-42");
        activity.findViewById(R.id.next_button).performClick();
        await(() -> current(activity) instanceof OtpFragment);

        // Reads the code the backend recorded as sent to the number typed into mdn above.
        String code = Accounts.sentCode("2025550143");
        int[] boxes = {R.id.otp_digit_1, R.id.otp_digit_2, R.id.otp_digit_3, R.id.otp_digit_4, R.id.otp_digit_5};
        // One character per box: a code "40213" puts "4" in box 1 through "3" in box 5. substring
        // throws if the code has fewer than five characters.
        for (int i = 0; i < boxes.length; i++) {
            activity.findViewById(boxes[i]).requestFocus();
            fill(activity, boxes[i], code.substring(i, i + 1));
        }

        // No button is pressed after the fifth digit; the filled boxes alone must submit the code
        // and open keyphrase setup.
        await(() -> current(activity) instanceof SetupKeyPhraseFragment);
        assertNotNull(Accounts.byIdentification("new.user@example.com"));
        assertEquals("new.user@example.com", VaultSettings.username.get());
    }

    @Test
    public void existingSubscriberSignsInWithItsPasswordThenKeyphraseScreenOpens() {
        // The account exists in the backend before the screen opens, so sign-in has a matching
        // username and password.
        Accounts.create("known.user@example.com", "Correct-Horse-42", "2025550199");
        PasswordManagerEndpoints.setPaid(true);
        // The finally block turns the paid flag off even when an assertion fails.
        try {
            // Key 19 shows the same fragment as key 13, but only username and password are filled:
            // no phone number or confirmation.
            SetupAccountActivity activity = start(19);
            assertTrue(current(activity) instanceof PasswordSetupFragment);
            fill(activity, R.id.username, "known.user@example.com");
            fill(activity, R.id.password, "Correct-Horse-42");
            activity.findViewById(R.id.next_button).performClick();

            await(() -> current(activity) instanceof KeyPhraseSetupFragment);
            assertTrue(AccountSession.getInstance().hasAccountId());
        } finally {
            PasswordManagerEndpoints.setPaid(false);
        }
    }

    @Test
    public void freePlanUserSigningInAgainAfterAForcedLogoutReachesTheKeyphraseScreen() {
        Accounts.create("free.user@example.com", "Correct-Horse-42", "2025550197");
        // The sign-in starts with forced logout set, and no paid flag is set, so the session must
        // come back non-premium and the last check needs the flag cleared.
        VaultSettings.forceLoggedOut.set(true);
        SetupAccountActivity activity = start(19);
        fill(activity, R.id.username, "free.user@example.com");
        fill(activity, R.id.password, "Correct-Horse-42");
        activity.findViewById(R.id.next_button).performClick();

        await(() -> current(activity) instanceof KeyPhraseSetupFragment);
        assertTrue(AccountSession.getInstance().hasAccountId());
        assertFalse(AccountSession.getInstance().isPremium());
        assertFalse(VaultSettings.forceLoggedOut.get());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheScreenStays() {
        Accounts.create("known2.user@example.com", "Correct-Horse-42", "2025550198");
        SetupAccountActivity activity = start(19);
        fill(activity, R.id.username, "known2.user@example.com");
        fill(activity, R.id.password, "Wrong-Horse-42");
        activity.findViewById(R.id.next_button).performClick();

        // A refused password keeps the same fragment, so the test waits for error text instead of
        // a fragment change.
        await(() -> ((TextView) activity.findViewById(R.id.error_message)).length() > 0);
        assertTrue(current(activity) instanceof PasswordSetupFragment);
        assertFalse(AccountSession.getInstance().hasAccountId());
    }

    @Test
    public void createAccountFormStatesEveryPasswordRuleAndClaimsNoCodeYet() {
        SetupAccountActivity activity = start(13);
        // Each of the four password-rule bullets must show non-empty text.
        for (int id : new int[] {R.id.character_bullet_text, R.id.case_bullet_text, R.id.number_bullet_text, R.id.keyphrase_bullet_text}) {
            assertTrue(((TextView) activity.findViewById(id)).length() > 0);
        }
        String shown = ((TextView) activity.findViewById(R.id.description)).getText().toString();
        // The shown text is the assertion message, so a failure reports the whole description.
        assertFalse(shown, shown.contains("emailed"));
    }

    @Test
    public void otherServiceFormTakesAUsernameAndPassword() {
        SetupAccountActivity activity = start(32);
        activity.findViewById(R.id.image_other).performClick();
        await(() -> current(activity) instanceof AddBreachServiceFragment);

        fill(activity, R.id.view_login_account_username, "me@example.com");
        fill(activity, R.id.view_login_account_password, "123456");
        // Only checks that the button becomes enabled once both fields have text; nothing is
        // submitted.
        assertTrue(activity.findViewById(R.id.next_button).isEnabled());
    }

    @Test
    public void freshCreatePasswordScreenSubmitsAValidPassword() {
        SetupAccountActivity activity = start(13);
        // commitNow swaps the fragment synchronously, so the next lines find its password and
        // next_button views; a plain commit would leave them unattached until the looper runs.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainLayout, new CreateAccountPasswordFragment()).commitNow();
        fill(activity, R.id.password, "Correct-Horse-42");
        activity.findViewById(R.id.next_button).performClick();
        View loading = activity.findViewById(R.id.loading_view);
        // The loading view is visible straight after the click with no looping, then the wait
        // needs the request to finish and hide it.
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void breachServiceStepsRunUpToTheSubscriptionGate() {
        SetupAccountActivity activity = start(32);
        assertTrue(current(activity) instanceof BreachServicesFragment);
        // Opening step 32 stores it as the last onboarding screen, and opening the add-service
        // form stores 33; the splash screen routes on this value.
        assertEquals(32, VaultSettings.lastOnboardingScreen.get());

        RecyclerView services = activity.findViewById(R.id.recyclerview);
        // getChildAt(0) needs the list laid out with at least one row, which setup() has done.
        services.getChildAt(0).performClick();
        await(() -> current(activity) instanceof AddBreachServiceFragment);
        assertEquals(33, VaultSettings.lastOnboardingScreen.get());

        fill(activity, R.id.view_login_account_username, "me@example.com");
        fill(activity, R.id.view_login_account_password, "123456");
        activity.findViewById(R.id.next_button).performClick();

        // The stand-in subscription service answers unpaid: no breach detection, nothing stored.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Checked while the dialog is open: the submission stored no login.
        assertEquals(0, new LoginStore().getAllLogins().size());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leads to the completion step, whose next button then starts
        // MainActivity.
        await(() -> current(activity) instanceof BreachServiceCompleteFragment);
        activity.findViewById(R.id.next_button).performClick();
        // getNextStartedActivity returns the latest intent the activity started and removes it
        // from Robolectric's queue.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
