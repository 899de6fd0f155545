/*
 * Supplies the callbacks that a RequestEmailCodeTask uses to have a code emailed to the user.
 * executeRequest asks NonceClient for an email nonce for the saved username. The other methods
 * update the owning EmailVerificationCodeFragment: its loading view (when present) and buttons, a
 * toast on failure, and an optional success dialog.
 */
package com.renratro.passwordvault.ui.fragment;

import android.text.TextUtils;
import android.widget.Toast;

import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.provisioning.NonceClient;
import com.renratro.passwordvault.provisioning.RequestEmailCodeTask;
import com.renratro.pwm.android.sprint.R;

class BreachCheckProvisioningCallback implements RequestEmailCodeTask.RequestCallback {
	final EmailVerificationCodeFragment owner;
	final boolean showSuccess;

	BreachCheckProvisioningCallback(EmailVerificationCodeFragment emailVerificationCodeFragment, boolean showSuccessAlert) {
		owner = emailVerificationCodeFragment;
		showSuccess = showSuccessAlert;
	}

	@Override
	public void onRequestFinished() {
		if (owner.loadingView != null) {
			owner.loadingView.hide();
		}
	}

	@Override
	public void onRequestCancelled() {
		owner.setButtonsEnabled(true);
	}

	@Override
	public LoginResult executeRequest() throws StandardException {
		// The stored code is cleared before the request is made, so it stays empty even if the
		// request then throws.
		VaultSettings.emailOtp.set(null);

		String emailAddress = VaultSettings.username.get();
		NonceClient nonceClient = NonceClient.getInstance();
		return nonceClient.requestEmailNonce(emailAddress);
	}

	@Override
	public void onFailure(LoginResult result) {
		owner.setButtonsEnabled(true);

		// getMessage is given the generic error text as its fallback. If the result is still
		// empty, the try-again-later text is shown instead.
		String validationError = result.getMessage(owner.getString(R.string.error_generic));
		if (TextUtils.isEmpty(validationError))
			validationError = owner.getString(R.string.error_please_try_again_later);
		Toast.makeText(owner.getContext(), validationError, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestStarted() {
		if (owner.loadingView != null) {
			owner.loadingView.show();
		}
	}

	@Override
	public void onSuccess(LoginResult result) {
		owner.setButtonsEnabled(true);

		// The dialog and its analytics event appear only when the callback was built with
		// showSuccessAlert true.
		if (showSuccess) {
			EmailVerificationCodeFragment.showSuccessDialog(owner.getContext(), false);
			AnalyticsEvent.RegisterAccountCheckYourEmailPopup.create().dispatch();
		}
	}
}
