/*
 * Click listener that switches MasterPasswordActivity to its fingerprint view.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

class MasterPasswordHelpClickListener implements View.OnClickListener {

    final MasterPasswordActivity activity;

    MasterPasswordHelpClickListener(MasterPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showFingerprintView();
    }
}
