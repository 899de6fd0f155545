/*
 * Runs the step that follows account setup, then dismisses the given dialog. With an action, it
 * starts a sync, opens change-password or opens the credential check screen, then finishes the
 * setup activity. Without an action, it shows the keyphrase setup screen when no keyphrase is
 * stored and the SetupKeyPhraseRequired resource is true. Otherwise it opens the main activity.
 */
package com.renratro.passwordvault.ui.activity;

import android.app.Dialog;
import android.content.Intent;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.accountrecovery.ChangePasswordActivity;
import com.renratro.passwordvault.csid.CSIDCredentialCheckActivity;
import com.renratro.passwordvault.sync.SyncManager;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.pwm.android.sprint.R;

class SetupActionRunnable implements Runnable {

    final SetupAccountActivity activity;
    final String action;
    final Dialog dialog;

    SetupActionRunnable(SetupAccountActivity activity, String action, Dialog dialog) {
        this.activity = activity;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (action != null) {
            Intent intent;
            switch (action) {
                case "com.renratro.android.password.vault.activity.action.Initiate_Cloud_Backup":
                    SyncManager.getInstance().startSync(null, true);
                    break;
                case "com.renratro.android.password.vault.activity.action.Initiate_Change_Password":
                    intent = new Intent(activity, ChangePasswordActivity.class);
                    // The stored username goes in as the email extra, so the change-password
                    // screen opens for the current account.
                    intent.putExtra("com.renratro.android.password.vault.activity.extra.Email", VaultSettings.username.get());
                    activity.startActivity(intent);
                    break;
                case "com.renratro.android.password.vault.activity.action.Csid_Scan_Screen":
                    intent = new Intent(activity, CSIDCredentialCheckActivity.class);
                    intent.putExtra("com.renratro.android.password.vault.activity.action.Csid_Mode", true);
                    activity.startActivity(intent);
                    break;
            }
            // Finish runs for every non-null action, including a string that matches no case.
            activity.finish();
        } else if (!AccessibilityUtils.hasStoredValue() && activity.getResources().getBoolean(R.bool.SetupKeyPhraseRequired)) {
            activity.showKeyPhraseScreen(true, null, null);
        } else {
            activity.openMainActivity();
        }
        
        // Dismissal happens on every path, after the next screen has been started.
        dialog.dismiss();
    }
}
