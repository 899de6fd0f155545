/*
 * Click listener that tells MasterPasswordActivity to show its keyphrase view.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

class MasterPasswordClickListener implements View.OnClickListener {

    final MasterPasswordActivity activity;

    MasterPasswordClickListener(MasterPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showKeyphraseView();
    }
}
