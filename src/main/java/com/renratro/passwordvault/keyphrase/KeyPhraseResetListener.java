/*
 * When the attempt tracker reports a lockout, sends the held activity to the reset key phrase
 * screen with message id 1.
 */
package com.renratro.passwordvault.keyphrase;

import com.renratro.passwordvault.util.LoginAttemptTracker;

class KeyPhraseResetListener implements LoginAttemptTracker.LockoutCallback {
    final ChangeKeyPhraseActivity activity;

    KeyPhraseResetListener(final ChangeKeyPhraseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLockout() {
        activity.startResetKeyPhrase(1);
    }
}
