package com.renratro.passwordvault;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.SessionManager;

import java.util.function.BooleanSupplier;

/**
 * Shared steps of the account-flow tests: settings and the session live in static state that
 * outlasts one test, and background tasks finish on their own threads.
 */
public final class FlowsTestSupport {

    private FlowsTestSupport() {
    }

    public static void resetState() {
        VaultSettings.resetAll();
        VaultSettings.forceLoggedOut.set(false);
        VaultSettings.accountLoginAttempt.set(0);
        VaultSettings.accountLoginTimeout.set(0);
        VaultSettings.accountLastLoginAttemptTime.set(0L);
        VaultSettings.accountLockout.set(false);
        SessionManager.endSession();
    }

    /**
     * A key that the stored verification value is seen to refuse. A wrong AES key passes the
     * padding check about once in 256, and the app counts any non-empty decryption as right.
     */
    public static byte[] refusedKey() {
        for (int i = 1; ; i++) {
            byte[] key = new byte[32];
            key[0] = (byte) i;
            key[1] = (byte) (i >> 8);
            if (android.text.TextUtils.isEmpty(CryptoUtil.decryptString(VaultSettings.verification.get(), key))) {
                return key;
            }
        }
    }

    /** The given phrase, numbered until the key derived from it is refused as {@link #refusedKey()} says. */
    public static String refusedPhrase(String phrase) {
        for (int i = 1; ; i++) {
            String candidate = phrase + " " + i;
            byte[] key = CryptoUtil.deriveKey(candidate.toCharArray());
            if (android.text.TextUtils.isEmpty(CryptoUtil.decryptString(VaultSettings.verification.get(), key))) {
                return candidate;
            }
        }
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results there).
     */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("condition not reached in 10 s");
    }
}
