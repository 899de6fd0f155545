/*
 * Starts the account check and verification on the reset key phrase activity when clicked.
 */
package com.renratro.passwordvault.keyphrase;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final ResetKeyPhraseActivity activity;

    ResetClickListener(ResetKeyPhraseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkAccountAndVerify();
    }
}
