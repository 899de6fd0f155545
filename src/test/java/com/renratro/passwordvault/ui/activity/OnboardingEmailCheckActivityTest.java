/*
 * Robolectric tests of the onboarding email check, run against a stub backend. Submitting an
 * address replaces EmailCheckFragment with EmailCheckResultFragment, which shows a compromised or
 * a safe header and records the result in VaultSettings. check() types an address, submits it and
 * polls until the result fragment shows. The backend is started and the settings are reset before
 * each test.
 */
package com.renratro.passwordvault.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.ui.fragment.EmailCheckFragment;
import com.renratro.passwordvault.ui.fragment.EmailCheckResultFragment;
import com.renratro.pwm.android.sprint.R;
import com.renratro.stub.backend.BreachEndpoints;
import com.renratro.stub.backend.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingEmailCheckActivityTest {

    @Before
    public void setUp() {
        // The stub backend must be running before any address is submitted. The reset clears any
        // result stored by an earlier test.
        StubBackend.start();
        VaultSettings.resetAll();
    }

    private static OnboardingEmailCheckActivity check(String email) {
        OnboardingEmailCheckActivity activity = Robolectric.buildActivity(OnboardingEmailCheckActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        activity.findViewById(R.id.submit).performClick();
        // The check completes asynchronously in real time. The loop alternates idling the main
        // looper, which runs posted work, with 50 ms sleeps, for up to 20 seconds of wall-clock
        // time. On timeout it simply returns, and the caller's header assertion fails instead.
        long end = System.currentTimeMillis() + 20000;
        while (!(current(activity) instanceof EmailCheckResultFragment) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interruption ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        return activity;
    }

    private static Fragment current(OnboardingEmailCheckActivity activity) {
        // The fragment currently held in the mainLayout container, which tells which step is
        // showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    private static String header(OnboardingEmailCheckActivity activity) {
        return ((TextView) activity.findViewById(R.id.emailcheck_result_header)).getText().toString();
    }

    @Test
    public void breachedEmailIsShownCompromisedAndLeadsToAccountSetup() {
        BreachEndpoints.addBreachedEmail("pwned@example.com");
        // The address is registered in lower case but submitted in mixed case, so a compromised
        // result shows that the match ignores case.
        OnboardingEmailCheckActivity activity = check("Pwned@Example.com");

        assertEquals(activity.getString(R.string.newonboarding_emailcheck_compromised_header), header(activity));
        assertTrue(VaultSettings.emailCheckCompromised.get());
        // The result step is saved as the last onboarding screen, 31.
        // resumedResultStepShowsTheStoredResult passes the same key to reopen that step.
        assertEquals(31, VaultSettings.lastOnboardingScreen.get());

        // The verify-account button on a compromised result leads to account setup.
        activity.findViewById(R.id.emailcheck_verify_account).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unknownEmailIsShownSafeAndAnotherCanBeChecked() {
        // An address never registered with BreachEndpoints is reported safe.
        OnboardingEmailCheckActivity activity = check("clean@example.com");

        assertEquals(activity.getString(R.string.newonboarding_emailcheck_safe_header), header(activity));
        activity.findViewById(R.id.emailcheck_another_email).performClick();
        // Idling runs the fragment transaction, so the first step is showing again before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof EmailCheckFragment);
    }

    @Test
    public void emptyOrMalformedEmailCannotBeSubmitted() {
        OnboardingEmailCheckActivity activity = Robolectric.buildActivity(OnboardingEmailCheckActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.email);

        // Submit is enabled only for a non-empty, well-formed address. Each setText updates the
        // button state at once, so it can be checked right after.
        email.setText("not-an-email");
        assertFalse(activity.findViewById(R.id.submit).isEnabled());
        email.setText("");
        assertFalse(activity.findViewById(R.id.submit).isEnabled());
        email.setText("someone@example.com");
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void resumedResultStepShowsTheStoredResult() {
        VaultSettings.emailCheckAddress.set("pwned@example.com");
        VaultSettings.emailCheckCompromised.set(true);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OnboardingEmailCheckActivity.class)
                .putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 31);
        // With the address and the compromised flag already stored and FragmentKey 31 in the
        // intent, the activity opens on the result step and shows the compromised header.
        OnboardingEmailCheckActivity activity = Robolectric.buildActivity(OnboardingEmailCheckActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.newonboarding_emailcheck_compromised_header), header(activity));
    }
}
