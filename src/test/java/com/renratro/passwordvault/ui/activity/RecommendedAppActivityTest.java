/*
 * Robolectric test of the recommended-apps screen. Installed apps that already have a saved login
 * are left out, a dismissed app stays hidden when the screen is opened again, and choosing an app
 * starts the add-login form for that package. listed() reduces the adapter's apps to their package
 * names.
 */
package com.renratro.passwordvault.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renratro.pwm.android.sprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendedAppActivityTest {

    private static List<String> listed(RecommendedAppActivity activity) {
        List<String> packages = new ArrayList<>();
        for (RecommendedAppActivity.ApplicationInfo app : activity.adapter.getApps()) {
            packages.add(app.packageName);
        }
        return packages;
    }

    private static RecommendedAppActivity open() {
        RecommendedAppActivity activity = Robolectric.buildActivity(RecommendedAppActivity.class).setup().get();
        // Apps load asynchronously, and a null list means they have not loaded yet.
        VaultScreens.waitFor(() -> activity.adapter.getApps() != null);
        return activity;
    }

    @Test
    public void listsAppsNotInTheVaultHidesDismissedOnesAndAddsTheChosenOne() throws Exception {
        VaultScreens.openVault();
        VaultScreens.installApp("com.example.game", "Game");
        VaultScreens.installApp("com.example.shop", "Shop");
        VaultScreens.installApp("com.example.mail", "Mail");
        VaultScreens.addLogin("Mail", "me", "pw-1", null, "com.example.mail");
        // The mail app has both a login for its package and an entry made through
        // AppUtils.addSavedItem, and it must not be listed.
        com.renratro.passwordvault.util.AppUtils.addSavedItem("com.example.mail");

        RecommendedAppActivity activity = open();
        assertTrue(listed(activity).contains("com.example.game"));
        assertTrue(listed(activity).contains("com.example.shop"));
        assertFalse(listed(activity).contains("com.example.mail"));

        activity.dismissApp(activity.adapter.getApps().get(listed(activity).indexOf("com.example.game")));
        // A fresh screen is opened to show that the dismissal lasts beyond the instance where it
        // happened.
        assertFalse(listed(open()).contains("com.example.game"));

        // The shop's index is looked up again after the dismissal rather than reused from before
        // it.
        activity.onAppClick(activity.adapter.getApps().get(listed(activity).indexOf("com.example.shop")), 0);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddNewLoginAccountActivity.class.getName(), add.getComponent().getClassName());
        // The chosen app's package is forwarded to the add-login form as the PackageName extra.
        assertEquals("com.example.shop", add.getStringExtra("com.renratro.android.password.vault.activity.extra.PackageName"));
    }
}
