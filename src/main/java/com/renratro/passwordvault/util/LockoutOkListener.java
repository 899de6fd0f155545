/*
 * Handles the lockout dialog's button: it deletes every stored login through LoginStore, then
 * notifies the tracker's lockout callback if one is set.
 */
package com.renratro.passwordvault.util;

import android.content.DialogInterface;

import com.renratro.passwordvault.applogin.LoginStore;

class LockoutOkListener implements DialogInterface.OnClickListener {
    final LoginAttemptTracker tracker;

    LockoutOkListener( LoginAttemptTracker tracker) {this.tracker=tracker;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new LoginStore().deleteAllLogins();
        if (tracker.lockoutCallback != null) {
            tracker.lockoutCallback.onLockout();
        }
    }
}
