/*
 * Robolectric tests of the first onboarding screen, checking which activity each of its entry
 * points starts and which FragmentKey extra that intent carries. All settings are reset before
 * each test, so state stored by an earlier test cannot change which screen is shown.
 */
package com.renratro.passwordvault.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.pwm.android.sprint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    /**
     * Prefix shared by the intent extra keys these screens read.
     */
    private static final String EXTRA = "com.renratro.android.password.vault.activity.extra.";

    @Before
    public void setUp() {
        VaultSettings.resetAll();
    }

    @Test
    public void signUpAndSignInLeadToAccountSetup() {
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();

        activity.findViewById(R.id.newonboarding_signup).performClick();
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupAccountActivity.class.getName(), signUp.getComponent().getClassName());
        // Sign-up and sign-in both open SetupAccountActivity and differ only in FragmentKey, 4
        // against 19. The default of 0 makes a missing extra fail the assertion.
        assertEquals(4, signUp.getIntExtra(EXTRA + "FragmentKey", 0));

        activity.findViewById(R.id.newonboarding_login).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupAccountActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(19, signIn.getIntExtra(EXTRA + "FragmentKey", 0));
    }

    @Test
    public void buttonsAnswerAfterTheOpeningAnimation() {
        // With AnimateOnboardingScreen set, the screen plays an opening animation. Advancing the
        // main looper by 3 seconds lets it end, so the sign-up button responds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnBoardingActivity.class)
                .putExtra(EXTRA + "AnimateOnboardingScreen", true);
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class, intent).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.newonboarding_signup).performClick();
        assertEquals(SetupAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void breachLineOpensTheEmailCheck() {
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        TextView breach = activity.findViewById(R.id.newonboarding_valueprop_breach);
        Spanned text = (Spanned) breach.getText();
        // The first ClickableSpan's onClick is called directly, because a click on the TextView as
        // a whole would not reach a span.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(breach);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingEmailCheckActivity.class.getName(), next.getComponent().getClassName());
        // The breach link opens the email check with FragmentKey 30.
        assertEquals(30, next.getIntExtra(EXTRA + "FragmentKey", 0));
    }
}
