/*
 * Passes the activity's password input to verifyKeyphrase when the view it is attached to is
 * clicked.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

class MasterPasswordClickListener2 implements View.OnClickListener {
    
    final MasterPasswordActivity activity;

    MasterPasswordClickListener2(MasterPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.verifyKeyphrase(activity.passwordInput);
    }
    
}
