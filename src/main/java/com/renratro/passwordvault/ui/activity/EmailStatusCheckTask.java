/*
 * Asks ProvisioningManager for the account's email status on a background thread, then updates
 * shared verification state and the secure-account icon on the main thread. AsyncTask calls
 * onPostExecute only after doInBackground returns, so accountInfo is set before it is read.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Context;

import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.util.VerificationState;

class EmailStatusCheckTask extends ProvisioningTask<Void, Void, Void> {
    
    final AccountActivity activity;
    private LoginResult accountInfo;

    EmailStatusCheckTask(AccountActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            accountInfo = ProvisioningManager.getInstance(activity.getApplicationContext()).checkStatus();
        } catch (StandardException se) {
            activity.log.error("Error while checking email statusCode.", se);
            // A failed check still takes the LoginResult carried by the exception, so
            // onPostExecute can test its status like a normal result.
            accountInfo = se.getResult();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Any status but OK, including one taken from an exception, leaves both flags and the icon
        // untouched.
        if (accountInfo.getStatusCode() != StatusCode.OK) {
            return;
        }
        VerificationState.verificationOverridden = true;

        // The stored verified flag is set only when the result says verified. The override
        // flag above is set for every OK result.
        if (accountInfo.isEmailVerified()) {
            VaultSettings.accountEmailVerified.set(true);
        }

        // Runs after the flags are set, so the icon reflects the new state.
        activity.updateSecureAccountIcon();
    }
    
}
