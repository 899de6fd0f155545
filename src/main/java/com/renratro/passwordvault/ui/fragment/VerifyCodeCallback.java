/*
 * Checks an emailed code and completes sign-in or registration for EmailVerificationCodeFragment.
 * The request builds a ProvisioningRequest from the stored username and mdn plus the code and the
 * optional account. It sends this to startProvisioning in login flow and to submitKeyPhrase
 * otherwise. Success logs analytics, runs migration, hands the logins to the fragment's listener,
 * registers for push and clears the stored code. Failure resets the session, except when the
 * username exists, where a login retry is offered; cancellation also resets it.
 */
package com.renratro.passwordvault.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.migration.accountmigration.MigrationHelper;
import com.renratro.passwordvault.notification.PostLaunchNotifications;
import com.renratro.passwordvault.provisioning.Account;
import com.renratro.passwordvault.provisioning.ProvisioningRequest;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.RequestEmailCodeTask;
import com.renratro.passwordvault.pushnotification.PushRegistrationHelper;
import com.renratro.passwordvault.sync.EncryptedLogin;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.pwm.android.sprint.R;

class VerifyCodeCallback implements RequestEmailCodeTask.RequestCallback {
    final EmailVerificationCodeFragment fragment;
    /**
     * Captured when the task is created, so later edits to the field do not change what is
     * checked.
     */
    final String code;
    /**
     * Null for a plain submit; set when retrying after USERNAME_EXISTS.
     */
    final Account account;

    VerifyCodeCallback(EmailVerificationCodeFragment fragment, String code, Account account) {
        this.fragment = fragment;
        this.code = code;
        this.account = account;
    }

    @Override
    public void onRequestCancelled() {
        // if the task is cancelled, ensure the session is reset.
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        AccountSession.getInstance().resetSession(context.getResources().getBoolean(R.bool.AccountRegistrationRequired));

        // The reset above always runs; the UI is only touched while the fragment is attached and
        // its activity is not finishing.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        fragment.setButtonsEnabled(true);
        if (fragment.loadingView != null) {
            fragment.loadingView.hide();
        }
    }

    @Override
    public void onRequestFinished() {
        // Only the loading view is handled here; button state is left to onFailure and
        // onRequestCancelled.
        if (fragment.loadingView != null) {
            fragment.loadingView.hide();
        }
    }

    @Override
    public void onRequestStarted() {
        if (fragment.loadingView != null) {
            fragment.loadingView.show();
        }
    }

    @Override
    public LoginResult executeRequest() throws StandardException {

        String username = VaultSettings.username.getValue();
        ProvisioningRequest provisioningRequest = new ProvisioningRequest();
        provisioningRequest.username = username;
        provisioningRequest.mdn = VaultSettings.mdn.getValue();
        provisioningRequest.otp = code;
        provisioningRequest.account = account;
        // loginFlow is true either from setLoginFlow or after showErrorDialog's retry, which sends
        // the request through startProvisioning.
        return fragment.loginFlow ? ProvisioningManager.getInstance(fragment.activity).startProvisioning(provisioningRequest)
                : ProvisioningManager.getInstance(fragment.activity).submitKeyPhrase(provisioningRequest);
    }

    @Override
    public void onSuccess(LoginResult result) {

        AnalyticsEvent.RegisterAccountVerifyEmailCodeDone.create().dispatch();
        // The null checks make a missing result or account count as a new registration rather than
        // a return sign-in.
        boolean isReturnUser = result != null && result.getAccount() != null && result.getAccount().isReturnUser();
        if (isReturnUser) {
            AnalyticsEvent.SigninAccountDone.create().withPasswordWindow().dispatch();
        } else {
            AnalyticsEvent.RegisterAccountDone.create().dispatch();
        }
        MigrationHelper.migrateIfNeeded(fragment.activity);
        PostLaunchNotifications.CREATE_ACCOUNT.cancelAndScheduleNextNotification();

        if (fragment.listener != null) {

            EncryptedLogin updatedLogin = null;

            if (result != null) {
                updatedLogin = result.getUpdatedLogin();
            }

            EncryptedLogin encryptedLogin = null;

            if (result != null) {
                encryptedLogin = result.getSavedLogin();
            }

            // The last argument is true for a new account, i.e. when the user is not a return
            // user.
            fragment.listener.onLoginReady(updatedLogin, encryptedLogin, !isReturnUser);
        }

        // Keyboard hiding and push registration happen whether or not a listener was set.
        KeyboardUtils.hideKeyboard(fragment.getActivity());
        PushRegistrationHelper.register(fragment.getContext());

        // Reset the email verification code
        VaultSettings.emailOtp.setValue(null);
    }

    @Override
    public void onFailure(LoginResult result) {

        // This case returns early, so the session is kept for the login retry and the buttons stay
        // disabled until a dialog button is chosen.
        if (result.getStatusCode() == StatusCode.USERNAME_EXISTS) {
            AnalyticsEvent.RegisterAccountFail.create().dispatch();
            fragment.showErrorDialog(fragment.activity.getString(R.string.error_user_already_exists),
                    fragment.activity.getString(R.string.error_please_check_email_address),
                    R.string.login, R.string.ok, result.getAccount());
            return;
        }

        AccountSession.getInstance().resetSession(
                fragment.getResources().getBoolean(R.bool.AccountRegistrationRequired));
        if (result.getStatusCode() == StatusCode.UNSUPPORTED_SUBSCRIPTION) {
            fragment.showGotItDialog();
        } else if (result.getStatusCode() == StatusCode.EMAIL_OTP_INVALID ||
                result.getStatusCode() == StatusCode.EMAIL_OTP_LIMIT) {
            // An invalid or exhausted code is cleared so the fragment's onResume does not fill it
            // in and submit it again.
            VaultSettings.emailOtp.setValue(null);
        }

        AnalyticsEvent.RegisterAccountVerifyEmailCodeFail.create().dispatch();
        if (fragment.loginFlow) {
            AnalyticsEvent.SigninAccountFail.create().withPasswordWindow().dispatch();
        } else {
            AnalyticsEvent.RegisterAccountFail.create().dispatch();
        }

        fragment.setButtonsEnabled(true);
        String errorMessage = result.getMessage(fragment.getString(R.string.error_generic));
        // The emptiness check catches any empty text from getMessage, so the field always shows
        // some error.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = fragment.getString(R.string.error_generic);
        }
        fragment.codeInputLayout.setError(errorMessage);
    }
}
