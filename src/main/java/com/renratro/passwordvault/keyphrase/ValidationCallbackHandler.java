/*
 * Lockout callback for the verify screen: once LoginAttemptTracker reports a lockout, the fragment
 * opens the reset-keyphrase flow.
 */
package com.renratro.passwordvault.keyphrase;

import com.renratro.passwordvault.util.LoginAttemptTracker;

class ValidationCallbackHandler implements LoginAttemptTracker.LockoutCallback {
    final VerifyKeyphraseFragment owner;

    ValidationCallbackHandler(VerifyKeyphraseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLockout() {
        owner.openResetKeyPhrase();
    }
}
