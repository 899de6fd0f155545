package com.renratro.passwordvault.ui.activity;

import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.LoginAttemptTracker;

/**
 * On lockout the keyboard goes away and the keyphrase reset screen opens.
 */
class KeyboardDismissCallback implements LoginAttemptTracker.LockoutCallback {

    final MasterPasswordActivity activity;

    KeyboardDismissCallback(MasterPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLockout() {
        KeyboardUtils.hideKeyboard(activity);
        activity.startResetKeyphrase(1);
    }

}
