/*
 * Applies one sync result to the account screen, picked by resultCode. Code 0 starts the sync
 * animation. Code 1 refreshes account info, cloud backup status, the record count for the stored
 * username, and the views. Code 2 refreshes the backup status. Any other code changes nothing.
 */
package com.renratro.passwordvault.ui.activity;

import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;

class AccountStatusRunnable implements Runnable {

    final AccountActivity activity;
    final int resultCode;
    final StatusCode statusCode;

    AccountStatusRunnable(AccountActivity activity, int resultCode, StatusCode statusCode) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        switch (resultCode) {
            case 0:
                activity.startSyncAnimation();
                break;
            case 1:
                activity.updateAccountInfo();
                activity.updateCloudBackupStatus();
				activity.updateLoginRecordCount(-1, VaultSettings.username.get());
                activity.refreshViews();
                break;
            case 2:
                // Under code 2, only an unsupported-subscription status also reloads account info
                // and shows an error dialog. Every code 2 still updates the backup status below.
                if (statusCode == StatusCode.UNSUPPORTED_SUBSCRIPTION) {
                    activity.updateAccountInfo();
                    activity.showErrorDialog(statusCode);
                    activity.refreshViews();
                }
                activity.updateCloudBackupStatus();
                break;
        }
    }
    
}
