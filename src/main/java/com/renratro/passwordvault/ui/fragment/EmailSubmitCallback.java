/*
 * Requests a fresh email code for the address entered in LetsGetStartedFragment. The task reports
 * each stage of the request to this callback. Start shows the loading view, clears the field error
 * and locks the controls. The request itself asks NonceClient for a code for the stored username.
 * Failure shows the server message under the email field, and success calls the fragment's
 * listener.
 */
package com.renratro.passwordvault.ui.fragment;

import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.provisioning.NonceClient;
import com.renratro.passwordvault.provisioning.RequestEmailCodeTask;
import com.renratro.pwm.android.sprint.R;

class EmailSubmitCallback implements RequestEmailCodeTask.RequestCallback {
    final LetsGetStartedFragment fragment;

    EmailSubmitCallback(LetsGetStartedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestCancelled() {
        if (fragment.loadingView != null) {
            fragment.loadingView.hide();
        }
    }

    @Override
    public void onRequestFinished() {
        if (fragment.loadingView != null) {
            fragment.loadingView.hide();
        }

        fragment.setControlsEnabled(true);
    }

    @Override
    public void onRequestStarted() {
        if (fragment.loadingView != null) {
            fragment.loadingView.show();
        }

        fragment.emailInputLayout.setError(null);
        fragment.setControlsEnabled(false);
    }

    @Override
    public LoginResult executeRequest() throws StandardException {
        // Clearing the stored code first stops the code screen's onResume from filling in and
        // auto-submitting a code left from an earlier request.
        VaultSettings.emailOtp.setValue(null);
        String email = VaultSettings.username.getValue();
        return NonceClient.getInstance().requestEmailNonce(email);
    }

    @Override
    public void onFailure(LoginResult result) {
        // The generic error string is passed as the fallback text for getMessage.
        String errorMessage = result.getMessage(fragment.getString(R.string.error_generic));
        fragment.emailInputLayout.setError(errorMessage);
    }

    @Override
    public void onSuccess(LoginResult result) {
        if (fragment.listener != null) {
            fragment.listener.onAction();
        }
    }
}
