/*
 * Runs a caller-supplied request through the provisioning task lifecycle and relays its progress
 * to a RequestCallback. The callback is told when the request starts and performs the request
 * itself in the background step. It then hears that the request finished, followed by either
 * success or failure, or hears that it was cancelled. Without a callback the task does nothing but
 * return an empty LoginResult.
 */
package com.renratro.passwordvault.provisioning;

import android.content.Context;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.ui.fragment.EmailVerificationCodeFragment;

public class RequestEmailCodeTask extends ProvisioningTask<LoginResult, Void, Void> {
    private static final Logger logger = LoggerFactory.getLogger(EmailVerificationCodeFragment.class.getSimpleName());
    private RequestCallback listener;

    public RequestEmailCodeTask(Context context) {
        this(context, null);
    }

    public RequestEmailCodeTask(Context context, RequestCallback listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (this.listener == null) {
            return;
        }
        this.listener.onRequestStarted();
    }

    @Override
    protected LoginResult doInBackground(Void... params) {
        try {
            if (this.listener != null) {
                return this.listener.executeRequest();
            }
            return new LoginResult(this.context, null);
        } catch (StandardException e) {
            logger.error("Exception in Requesting for Email Code. ", e, new Object[0]);
            return e.getResult();
        }
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        super.onPostExecute(result);

        if (this.listener == null) {
            return;
        }
        // onRequestFinished runs before the outcome callback. Only a status of StatusCode.OK
        // counts as success; every other status goes to onFailure.
        this.listener.onRequestFinished();
        if (result.getStatusCode() == StatusCode.OK) {
            this.listener.onSuccess(result);
        } else {
            this.listener.onFailure(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (this.listener != null) {
            this.listener.onRequestCancelled();
        }
    }

    public interface RequestCallback {
        void onFailure(LoginResult loginResult);

        LoginResult executeRequest() throws StandardException;

        void onRequestFinished();

        void onRequestStarted();

        void onSuccess(LoginResult loginResult);

        void onRequestCancelled();
    }
}
