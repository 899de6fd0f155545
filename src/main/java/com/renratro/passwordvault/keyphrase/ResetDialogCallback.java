/*
 * Routes the confirm button of a verification dialog to one of two activity launches, chosen by
 * action; cancel does nothing.
 */
package com.renratro.passwordvault.keyphrase;

import com.renratro.passwordvault.accountrecovery.VerificationDialogFragment;

class ResetDialogCallback implements VerificationDialogFragment.Callback {
    final ResetKeyPhraseActivity activity;
    final int action;

    ResetDialogCallback(ResetKeyPhraseActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onConfirm() {
        // Only action 1 launches account setup; every other value, 0 included, goes to the upsell
        // screen.
        if (action == 1) {
            activity.launchSetupAccount();
        } else {
            activity.launchUpSell();
        }
    }

    @Override
    public void onCancel() {
    }
}
