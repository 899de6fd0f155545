package com.renratro.passwordvault.accountrecovery;

import android.content.Context;

import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.ProvisioningRequest;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.pwm.android.sprint.R;

/**
 * Sends the emailed code with the new password, then clears the password from the request.
 */
class ProvisioningTaskRunner extends ProvisioningTask<Void, Void, Void> {
    final BaseAccountRecoveryActivity activity;
    final ProvisioningRequest request;
    private LoginResult result;

    ProvisioningTaskRunner(BaseAccountRecoveryActivity activity, Context context, ProvisioningRequest request) {
        super(context);
        this.activity = activity;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        setMessage(context.getString(R.string.error_password_reset_failed));
        activity.progressBar.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            result = ProvisioningManager.getInstance(context).updateAccount(request);
        } catch (StandardException e) {
            result = e.getResult();
        } finally {
            request.clearPassword();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void r) {
        activity.progressBar.hide();
        if (result.getStatusCode() == StatusCode.OK) {
            activity.onRecoveryComplete();
        } else if (result.getStatusCode() == StatusCode.UNSUPPORTED_SUBSCRIPTION) {
            activity.nextButton.setEnabled(true);
            DialogFactory.createInvalidSubscriberDialog(activity, R.string.got_it, (dialog, which) -> dialog.dismiss()).show();
        } else {
            String text = result.getMessage(message);
            activity.onCodeError(text, message);
            activity.onFailure(text);
        }
    }
}
