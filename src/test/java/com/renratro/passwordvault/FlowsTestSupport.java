package com.renratro.passwordvault;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
        SessionManager.endSession();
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
