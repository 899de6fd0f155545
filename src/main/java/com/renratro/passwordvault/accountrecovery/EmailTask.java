package com.renratro.passwordvault.accountrecovery;

import android.content.Context;

import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.ProvisioningRequest;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.pwm.android.sprint.R;

/**
 * Asks the backend to email a recovery code. A locked-out result shows resend as unavailable.
 */
class EmailTask extends ProvisioningTask<Void, Void, Void> {
    final BaseAccountRecoveryActivity activity;
    final String email;
    private LoginResult result;

    EmailTask(BaseAccountRecoveryActivity activity, Context context, String email) {
        super(context);
        this.activity = activity;
        this.email = email;
    }

    @Override
    protected void onPreExecute() {
        setMessage(context.getString(R.string.error_send_verification));
        activity.progressBar.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ProvisioningRequest request = new ProvisioningRequest();
        request.username = email;
        try {
            result = ProvisioningManager.getInstance(context).requestEmailCode(request);
        } catch (StandardException e) {
            result = e.getResult();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void r) {
        activity.progressBar.hide();
        boolean showResend = result.getLockoutInfo() != null && result.getLockoutInfo().isLockedOut();
        if (result.getStatusCode() == StatusCode.OK) {
            activity.onCodeSent(showResend);
        } else {
            activity.usernameLayout.setEnabled(true);
            activity.onProvisioningError(showResend, result.getMessage(message), message);
        }
    }
}
