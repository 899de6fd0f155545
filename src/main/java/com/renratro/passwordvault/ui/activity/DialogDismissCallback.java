package com.renratro.passwordvault.ui.activity;

import com.renratro.passwordvault.util.LoginAttemptTracker;

/**
 * In dialog mode, dismissing a lockout message closes the unlock dialog.
 */
class DialogDismissCallback implements LoginAttemptTracker.DismissCallback {

    final MasterPasswordActivity activity;

    DialogDismissCallback(MasterPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.finish();
    }

}
