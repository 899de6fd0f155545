/*
 * Chooses what follows a confirmed verification dialog on the account screen. Mode 1 opens the
 * change-password flow, and any other mode opens the email verification upsell.
 */
package com.renratro.passwordvault.ui.activity;

import com.renratro.passwordvault.accountrecovery.VerificationDialogFragment;

class AccountRecoveryCallback implements VerificationDialogFragment.Callback {
    
    final AccountActivity activity;
    final int mode;

    AccountRecoveryCallback(AccountActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onConfirm() {
        if (mode == 1) {
            activity.openChangePassword();
        } else {
            activity.openEmailVerificationUpsell();
        }
    }

    @Override
    public void onCancel() {
        // Do nothing
    }
    
}
