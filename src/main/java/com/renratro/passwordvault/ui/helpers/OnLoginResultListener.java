package com.renratro.passwordvault.ui.helpers;

import com.renratro.passwordvault.StatusCode;

/**
 * Separate callbacks for a login's start, finish, cancel and error.
 */
public interface OnLoginResultListener {
    void onLoginError(StatusCode error, String reason);

    void onLoginStarted();

    void onLoginFinished();

    void onLoginCancelled();
}
