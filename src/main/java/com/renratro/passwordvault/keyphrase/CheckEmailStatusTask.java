/*
 * Checks the account's email verification status off the main thread and turns the answer into UI
 * on the reset key phrase activity. The status request runs in doInBackground, and its outcome is
 * kept in result. onPostExecute then reads result to pick one of three outcomes: a verification
 * dialog, a dialog for an unsupported subscription that closes the activity, or a toast. The
 * activity's loading bar is shown before the request and hidden afterwards, and the bar may be
 * null.
 */
package com.renratro.passwordvault.keyphrase;

import android.content.Context;
import android.widget.Toast;

import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.ui.views.CustomContentLoadingProgressBar;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.VerificationState;
import com.renratro.pwm.android.sprint.R;

class CheckEmailStatusTask extends ProvisioningTask<Void, Void, Void> {
    final ResetKeyPhraseActivity activity;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes the write
     * visible to the main thread, and both branches of doInBackground assign it.
     */
    private LoginResult result;

    CheckEmailStatusTask(ResetKeyPhraseActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            ProvisioningManager manager = ProvisioningManager.getInstance(activity.getApplicationContext());
            result = manager.checkStatus();
        } catch (StandardException e) {
            activity.log.error("Error while checking email statusCode.");
            // A StandardException is not passed on; its own LoginResult is used, so onPostExecute
            // sees a non-OK status and falls into one of the error branches.
            result = e.getResult();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        CustomContentLoadingProgressBar loadingBar = activity.loadingBar;
        if (loadingBar != null) {
            loadingBar.show();
        }
        // The message is stored before the request runs and is later handed to result.getMessage
        // in the toast branch.
        setMessage(activity.getString(R.string.error_send_verification));
    }

    @Override
    protected void onPostExecute(Void r) {
        CustomContentLoadingProgressBar loadingBar = activity.loadingBar;
        if (loadingBar != null) {
            loadingBar.hide();
        }
        if (result.getStatusCode() == StatusCode.OK) {
            // On OK the verification override is set. If the email is verified, it is also
            // marked verified and dialog 1 is shown; otherwise dialog 0.
            VerificationState.verificationOverridden = true;
            if (result.isEmailVerified()) {
                VaultSettings.accountEmailVerified.set(true);
                activity.showVerificationDialog(1);
            } else {
                activity.showVerificationDialog(0);
            }
        } else if (result.getStatusCode() == StatusCode.UNSUPPORTED_SUBSCRIPTION) {
            // With an unsupported subscription, confirming the dialog also finishes the activity,
            // so the reset flow ends here.
            DialogFactory.createInvalidSubscriberDialog(context, R.string.got_it, (dialog, which) -> {
                dialog.dismiss();
                activity.finish();
            }).show();
        }
        else {
            // Any other status, including errors taken from a StandardException, only shows a
            // short toast and leaves the activity open.
            Toast.makeText(context, result.getMessage(message), Toast.LENGTH_SHORT).show();
        }
    }
}
