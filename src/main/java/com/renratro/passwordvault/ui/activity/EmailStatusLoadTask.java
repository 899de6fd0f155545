/*
 * Checks the account's email verification status on a background thread and applies the outcome to
 * MainActivity on the UI thread. doInBackground stores either the provisioning result or the
 * result carried by a StandardException in emailStatus, and onPostExecute reads that field
 * afterwards. When the status is OK, it sets the verification override, records a verified email,
 * refreshes the recommended cards and rebuilds the options menu.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Context;

import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.ui.home.LoginListAdapter;
import com.renratro.passwordvault.util.CardViewHelper;
import com.renratro.passwordvault.util.VerificationState;

class EmailStatusLoadTask extends ProvisioningTask<Void, Void, Void> {

    private LoginResult emailStatus;
    final MainActivity activity;

    EmailStatusLoadTask(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            emailStatus = ProvisioningManager.getInstance(activity.getApplicationContext()).checkStatus();
        } catch (StandardException e) {
            activity.logger.error("Error while checking email statusCode.", e);
            // A failed check still assigns emailStatus from the exception, so onPostExecute always
            // has a value to read.
            emailStatus = e.getResult();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (emailStatus.getStatusCode() != StatusCode.OK) {
            return;
        }

        // The override is set for any OK status, whether or not the email turned out verified.
        VerificationState.verificationOverridden = true;
        if (emailStatus.isEmailVerified()) {
            // The email is marked verified only when the status says it is.
            VaultSettings.accountEmailVerified.set(true);
        }

        LoginListAdapter adapter = activity.adapter;
        // The list scrolls back to the top only when updateRecommended returns true for the
        // pending card ids.
        if (adapter != null && adapter.updateRecommended(CardViewHelper.getPendingCardIds())) {
            activity.recyclerView.smoothScrollToPosition(0);
        }
        activity.invalidateOptionsMenu();
    }
}
