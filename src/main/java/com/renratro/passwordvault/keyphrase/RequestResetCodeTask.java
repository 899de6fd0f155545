/*
 * Asks the provisioning service for a key phrase reset code for one username, then shows the
 * outcome on the reset fragment. doInBackground builds the request and keeps the LoginResult, and
 * an IOException is turned into a result as well. onPreExecute disables the form through
 * showLoading, and onPostExecute turns it back on before it branches on the status code.
 */
package com.renratro.passwordvault.keyphrase;

import android.content.Context;

import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.ProvisioningRequest;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.pwm.android.sprint.R;

import java.io.IOException;

class RequestResetCodeTask extends ProvisioningTask<Void, Void, Void> {
    /**
     * Set on the background thread in both branches of doInBackground and read only in
     * onPostExecute.
     */
    private LoginResult result;
    final String username;
    final ResetKeyphraseFragment fragment;

    RequestResetCodeTask(ResetKeyphraseFragment fragment, Context context, String username) {
        super(context);
        this.fragment = fragment;
        this.username = username;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            ProvisioningRequest request = new ProvisioningRequest();
            request.username = username;
            ProvisioningManager manager = ProvisioningManager.getInstance(context);
            result = manager.resetKeyPhrase(request);
        } catch (IOException e) {
            fragment.logger.error("Error Request for Reset Code KeyPhrase...");
            // The IOException becomes a non-OK result, so onPostExecute shows it through
            // showMessage and does not throw.
            result = LoginResult.fromException(context, e);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        setMessage(fragment.getString(R.string.error_reset_keyphrase_code_request_failed));
        fragment.showLoading();
    }

    @Override
    protected void onPostExecute(Void r) {
        // Next is set from canSubmit rather than forced on, so a form that has become invalid
        // stays blocked after the request.
        fragment.setNextEnabled(fragment.canSubmit());
        fragment.setInputEnabled(true);
        if (result.getStatusCode() == StatusCode.OK) {
            // The lockout flag is false when no lockout info is present; for example, a null
            // getLockoutInfo gives showResendResult(false).
            fragment.showResendResult(result.getLockoutInfo() != null && result.getLockoutInfo().isLockedOut());
        } else if (result.getStatusCode() == StatusCode.UNSUPPORTED_SUBSCRIPTION) {
            // With an unsupported subscription, the dialog only dismisses itself, and the fragment
            // stays usable.
            DialogFactory.createInvalidSubscriberDialog(context, R.string.got_it, (dialog, which) -> {
                dialog.dismiss();
            }).show();
        } else {
            // The third argument is null, and the same null-safe lockout check is applied as in
            // the OK branch.
            fragment.showMessage(result.getLockoutInfo() != null && result.getLockoutInfo().isLockedOut(), result.getMessage(message), null);
        }
    }
}
