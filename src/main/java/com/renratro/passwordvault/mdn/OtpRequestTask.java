package com.renratro.passwordvault.mdn;

import android.content.Context;

import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.ProvisioningRequest;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.sms.SmsRetrieverManager;
import com.renratro.pwm.android.sprint.R;

/**
 * Asks the backend to text a code to the stored phone number (VaultSettings.mdn). On success the
 * SMS retriever starts listening for it.
 */
public class OtpRequestTask extends ProvisioningTask<LoginResult, Void, Void> {

    private final OtpRequestListener listener;

    public OtpRequestTask(Context context, OtpRequestListener listener) {
        super(context.getApplicationContext());
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        setMessage(context.getString(R.string.error_send_verification));
        listener.onOtpRequestStarted();
    }

    @Override
    protected LoginResult doInBackground(Void... params) {
        ProvisioningRequest request = new ProvisioningRequest();
        request.mdn = VaultSettings.mdn.getValue();
        try {
            return ProvisioningManager.getInstance(context).resetPassword(request);
        } catch (StandardException e) {
            return e.getResult();
        }
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        if (result.getStatusCode() == StatusCode.OK) {
            listener.onOtpRequestSucceeded();
            SmsRetrieverManager.getInstance().startRetriever(context);
        } else {
            listener.onOtpRequestFailed(result.getStatusCode(), result.getMessage(message));
        }
    }

    @Override
    protected void onCancelled() {
        listener.onOtpRequestCancelled();
    }
}
