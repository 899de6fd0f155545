/*
 * Declares one no-argument callback invoked when a fingerprint event occurs.
 */
package com.renratro.passwordvault.fingerprint;

public interface FingerprintCallback {
    void onFingerprintEvent();
}
