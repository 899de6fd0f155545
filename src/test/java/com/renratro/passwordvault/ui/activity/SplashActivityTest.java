/*
 * Launches the splash screen under Robolectric and checks where it routes from stored state. A new
 * user goes to onboarding, a stored keyphrase verification goes to the vault, lastOnboardingScreen
 * resumes a setup step, and an email link whose hash matches the stored username opens the code
 * step. Each test sets VaultSettings or provisions an account, then builds SplashActivity from a
 * launcher or view intent. It reads the first intent started through awaitNextStarted.
 */
package com.renratro.passwordvault.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.renratro.passwordvault.BreachDetectionCheck;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.csid.HashUtils;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.ProvisioningRequest;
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
public class SplashActivityTest {

    /**
     * Prefix for the extras the tests read, for example EXTRA + "FragmentKey".
     */
    private static final String EXTRA = "com.renratro.android.password.vault.activity.extra.";

    @Before
    public void setUp() {
        StubBackend.start();
        VaultSettings.resetAll();
    }

    /** Runs the splash screen from the launcher intent and returns the screen it opens. */
    static Intent launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Confirms the manifest's launcher entry is the splash activity, so tests go through the
        // real entry point.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        return awaitNextStarted(splash);
    }

    /**
     * Polls for up to 20 seconds, running main-looper work due now each round without moving the
     * clock, then sleeping 50 ms for background threads. The intent returned is removed from
     * Robolectric's queue. It fails with an AssertionError if nothing starts in time.
     */
    static Intent awaitNextStarted(Activity activity) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no screen was started");
    }

    @Test
    public void newUserIsSentToOnboarding() {
        Intent next = launch();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        // With default false, a missing extra fails this check as well.
        assertTrue(next.getBooleanExtra(EXTRA + "AnimateOnboardingScreen", false));
    }

    @Test
    public void userWithKeyphraseIsSentToTheVault() {
        // Only a verification value is set, with no session or logins, and that alone must send
        // the launch to MainActivity.
        VaultSettings.verification.set("stored-verification");
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void paidSignInGetsBreachDetectionFromTheSplashSubscriptionFetch() throws Exception {
        Accounts.create("paid.user@example.com", "Correct-Horse-42", "2025550166");
        PasswordManagerEndpoints.setPaid(true);
        // Provisioning runs before launch, so the account exists and is paid when the splash
        // screen fetches the subscription. finally turns the flag off for later tests.
        try {
            ProvisioningRequest request = new ProvisioningRequest();
            request.username = "paid.user@example.com";
            request.password = "Correct-Horse-42".toCharArray();
            request.mdn = "2025550166";
            ProvisioningManager.getInstance(RuntimeEnvironment.getApplication()).startProvisioning(request);
            launch();
            assertTrue(BreachDetectionCheck.isBreachDetectionAvailable());
        } finally {
            PasswordManagerEndpoints.setPaid(false);
        }
    }

    @Test
    public void halfFinishedSetupResumesItsStep() {
        // Stored step 22 routes to MdnActivity and is passed on unchanged as the fragment key.
        VaultSettings.lastOnboardingScreen.set(22);
        Intent next = launch();
        assertEquals(MdnActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(22, next.getIntExtra(EXTRA + "FragmentKey", 0));
    }

    @Test
    public void breachStepWithKeyphraseResumesInSetup() {
        VaultSettings.verification.set("stored-verification");
        // With a keyphrase stored, step 34 resumes in SetupAccountActivity rather than the vault.
        VaultSettings.lastOnboardingScreen.set(34);
        Intent next = launch();
        assertEquals(SetupAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(34, next.getIntExtra(EXTRA + "FragmentKey", 0));
    }

    @Test
    public void unknownStepStartsOnboardingAgain() {
        // A step value the splash screen doesn't route sends the user to onboarding and resets the
        // stored step to 0.
        VaultSettings.lastOnboardingScreen.set(7);
        Intent next = launch();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, VaultSettings.lastOnboardingScreen.get());
    }

    @Test
    public void emailCodeLinkOpensTheCodeStepWithTheCode() {
        Context context = RuntimeEnvironment.getApplication();
        VaultSettings.username.set("user@example.com");
        // The query carries the MD5 hex of the stored username and the code 482913; the host comes
        // from the app's own deep-link string resource.
        Uri uri = Uri.parse("https://" + context.getString(R.string.EmailOtpDeeplinkHost)
                + "/verify?d=" + HashUtils.md5Hex("user@example.com") + "&t=482913");
        Intent link = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(context.getPackageName());
        // The manifest must resolve this browsable view intent to the splash activity, as a
        // browser tap would.
        assertEquals(SplashActivity.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        Activity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent next = awaitNextStarted(splash);
        assertEquals(SetupAccountActivity.class.getName(), next.getComponent().getClassName());
        // Key 14 and the saved code show the link opened the code step with its code.
        assertEquals(14, next.getIntExtra(EXTRA + "FragmentKey", 0));
        assertEquals("482913", VaultSettings.emailOtp.get());
    }

    @Test
    public void emailCodeLinkForAnotherUserIsIgnored() {
        Context context = RuntimeEnvironment.getApplication();
        VaultSettings.username.set("user@example.com");
        // Hashes a different address than the stored username, so the link must not apply.
        Uri uri = Uri.parse("https://" + context.getString(R.string.EmailOtpDeeplinkHost)
                + "/verify?d=" + HashUtils.md5Hex("someone@example.com") + "&t=482913");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        Intent next = awaitNextStarted(splash);
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        // A non-matching link leaves no code stored.
        assertEquals(null, VaultSettings.emailOtp.get());
    }
}
