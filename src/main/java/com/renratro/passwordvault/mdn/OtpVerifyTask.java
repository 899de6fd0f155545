package com.renratro.passwordvault.mdn;

import android.content.Context;

import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.ProvisioningRequest;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.ui.helpers.OnLoginResultListener;
import com.renratro.pwm.android.sprint.R;

/**
 * Verifies the SMS code sent to the stored phone number.
 */
public class OtpVerifyTask extends ProvisioningTask<LoginResult, Void, Void> {

    private final String code;
    private final OnLoginResultListener listener;

    public OtpVerifyTask(Context context, String code, OnLoginResultListener listener) {
        super(context.getApplicationContext());
        this.code = code;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        setMessage(context.getString(R.string.error_mdn_verification_failed));
        listener.onVerifyStarted();
    }

    @Override
    protected LoginResult doInBackground(Void... params) {
        ProvisioningRequest request = new ProvisioningRequest();
        request.mdn = VaultSettings.mdn.getValue();
        request.otp = code;
        try {
            return ProvisioningManager.getInstance(context).restoreAccount(request);
        } catch (StandardException e) {
            return e.getResult();
        } catch (UnsupportedOperationException e) {
            return new LoginResult(context, StatusCode.OTHER_ERROR, null);
        }
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        if (result.getStatusCode() == StatusCode.OK) {
            listener.onVerifySucceeded();
        } else {
            listener.onVerifyFailed(result.getStatusCode(), result.getMessage(message));
        }
    }

    @Override
    protected void onCancelled() {
        listener.onVerifyCancelled();
    }
}
