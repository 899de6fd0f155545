/*
 * Robolectric tests that build the about, legal, feedback, login-screen-analysis, tutorial and
 * accessibility screens, tap their buttons, and check the text shown or the intent each screen
 * starts. Each test drives several activities one after another inside a single method. Each call
 * to getNextStartedActivity removes one queued intent, so each assertion reads the intent started
 * by the click just before it.
 */
package com.renratro.passwordvault.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.pwm.android.sprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void aboutLegalFeedbackAndAnalysisScreens() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Only the "Version" prefix is checked, so the test does not depend on the actual version
        // string.
        assertTrue(((TextView) about.findViewById(R.id.version_name)).getText().toString().startsWith("Version"));

        LegalInfoActivity legal = Robolectric.buildActivity(LegalInfoActivity.class).setup().get();
        legal.findViewById(R.id.button_eula).performClick();
        Intent eula = shadowOf(legal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, eula.getAction());
        // The expected link is read from the app configuration under "EULAUrl" rather than written
        // out, so a change to the configured address does not break the test.
        assertEquals(AppConfiguration2.getInstance().getValue("EULAUrl", String.class, null), eula.getDataString());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.button_email_us).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Only checks that the device model appears somewhere in the mail body's query parameter,
        // not the exact wording around it.
        assertTrue(mail.getData().getQueryParameter("body").contains(Build.MODEL));

        // The stored analysis is JSON. The screen is expected to show the packageName field as
        // given and the boolean passwordFieldPresent as the text "true".
        VaultSettings.loginScreenAnalysis.set("{\"packageName\":\"com.example.shop\",\"url\":\"shop.example.com\",\"passwordFieldPresent\":true}");
        LoginScreenAnalysisActivity analysis = Robolectric.buildActivity(LoginScreenAnalysisActivity.class).setup().get();
        assertEquals("com.example.shop", ((TextView) analysis.findViewById(R.id.package_name)).getText().toString());
        assertEquals("true", ((TextView) analysis.findViewById(R.id.password_field)).getText().toString());
    }

    @Test
    public void smartLoginTutorialLeadsToTheAccessibilitySettings() {
        SmartLoginAnimatedTutorial tutorial = Robolectric.buildActivity(SmartLoginAnimatedTutorial.class).setup().get();
        tutorial.findViewById(R.id.button_show_me_how).performClick();
        // With no browser registered yet, the tutorial's button leads to the upsell screen.
        assertEquals(SmartLoginUpsaleActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        // Once a package named com.android.chrome is registered through the helper, the same
        // button opens the accessibility screen instead.
        VaultScreens.installApp("com.android.chrome", "Chrome");
        tutorial.findViewById(R.id.button_show_me_how).performClick();
        assertEquals(AccessibilityActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        AccessibilityActivity accessibility = Robolectric.buildActivity(AccessibilityActivity.class).setup().get();
        // The settings button starts disabled. Advancing the main looper's clock by 20 seconds
        // runs the delayed work that enables it, and a click made before that would do nothing.
        assertFalse(accessibility.findViewById(R.id.button_go_to_settings).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        accessibility.findViewById(R.id.button_go_to_settings).performClick();

        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(accessibility).getNextStartedActivity().getAction());
        // Besides starting the system accessibility settings, the screen sets RESULT_OK as its own
        // result.
        assertEquals(Activity.RESULT_OK, shadowOf(accessibility).getResultCode());
    }
}
