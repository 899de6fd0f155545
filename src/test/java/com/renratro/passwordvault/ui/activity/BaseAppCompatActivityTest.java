/*
 * Checks the redirects that screens perform when they are created, driven by feature flags in
 * AppConfiguration2. ShutdownRequired sends a screen to ShutdownActivity, and UpgradeRequired
 * sends one to UpgradeActivity. Separately, starting ShutdownActivity closes a screen that is
 * already open. UpsellActivity and BreachUpSellLearnMoreActivity serve as the subject screens.
 */
package com.renratro.passwordvault.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renratro.android.lib.common.configuration.AppConfiguration2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseAppCompatActivityTest {

    @After
    public void tearDown() {
        // The flags live in a shared configuration, so both are reset to false after every test,
        // even when the test set only one.
        AppConfiguration2.getInstance().put("Feature.ShutdownRequired", "false");
        AppConfiguration2.getInstance().put("Feature.UpgradeRequired", "false");
    }

    @Test
    public void killSwitchSendsTheScreenToShutdown() {
        AppConfiguration2.getInstance().put("Feature.ShutdownRequired", "true");
        UpsellActivity activity = Robolectric.buildActivity(UpsellActivity.class).setup().get();

        // The screen reports the redirect, finishes itself and starts ShutdownActivity.
        assertTrue(activity.isRedirected());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShutdownActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void forcedUpgradeSendsTheScreenToUpgrade() {
        AppConfiguration2.getInstance().put("Feature.UpgradeRequired", "true");
        // A second screen type shows the upgrade check is not limited to UpsellActivity.
        BreachUpSellLearnMoreActivity activity = Robolectric.buildActivity(BreachUpSellLearnMoreActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void exitBroadcastClosesOpenScreens() {
        UpsellActivity open = Robolectric.buildActivity(UpsellActivity.class).setup().get();
        assertFalse(open.isFinishing());

        // With no flag set, starting ShutdownActivity is what closes the open screen; idling the
        // main looper delivers the exit broadcast.
        Robolectric.buildActivity(ShutdownActivity.class).setup();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(open.isFinishing());
    }
}
