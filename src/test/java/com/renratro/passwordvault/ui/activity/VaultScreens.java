/*
 * Helpers for the vault screen tests. openVault sets the keyphrase and opens a session with the
 * resulting key. addLogin stores a login under a random id. installApp registers a launchable app
 * with Robolectric's package manager. waitFor idles the main looper until a condition holds.
 */
package com.renratro.passwordvault.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.provisioning.KeyPhraseManager;
import com.renratro.passwordvault.util.SessionManager;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up for the vault screen tests: a vault with a keyphrase and an open session, stored
 * logins, installed apps, and waiting for the screens' background loads.
 */
final class VaultScreens {

    static final String PHRASE = "correct horse battery staple";

    static byte[] openVault() throws Exception {
        // The same array that opens the session is returned, so callers can encode or decode
        // records with it.
        byte[] key = KeyPhraseManager.setupKeyPhrase(PHRASE.toCharArray());
        SessionManager.updateSession(key);
        return key;
    }

    static LoginInfo addLogin(String name, String username, String password, String url, String packageName) {
        LoginInfo login = new LoginInfo();
        // A fresh UUID gives each call its own id even when the other fields repeat.
        login.id = UUID.randomUUID().toString();
        login.displayName = name;
        login.username = username;
        login.fuzzwrd = password;
        login.url = url;
        login.packageName = packageName;
        // The record type is derived from the username and password rather than set by the caller.
        login.recordType = LoginInfo.getInitialType(username, password);
        new LoginStore().addLogin(login);
        return login;
    }

    static void installApp(String packageName, String label) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        // installApp("com.example.mail", "Mail") also registers com.example.mail.Main with a
        // MAIN/LAUNCHER filter, so queries for launchable apps list it under that label.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        } catch (Exception e) {
            // The checked exception from addIntentFilterForActivity is rethrown unchecked, so
            // callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while background loads finish. */
    static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of idle plus a 10 ms sleep, at least five seconds in all, before
        // failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("condition not met");
    }

    private VaultScreens() {
    }
}
