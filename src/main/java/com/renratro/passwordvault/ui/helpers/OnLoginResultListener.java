package com.renratro.passwordvault.ui.helpers;

import com.renratro.passwordvault.StatusCode;

/**
 * Separate callbacks for a login's start, finish, cancel and error.
 */
public interface OnLoginResultListener {
    void onVerifyFailed(StatusCode error, String reason);

    void onVerifyStarted();

    void onVerifySucceeded();

    void onVerifyCancelled();
}
