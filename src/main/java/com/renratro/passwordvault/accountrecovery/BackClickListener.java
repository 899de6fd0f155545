/*
 * Closes the recovery activity when the toolbar back button is clicked.
 */
package com.renratro.passwordvault.accountrecovery;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final BaseAccountRecoveryActivity activity;

    BackClickListener(BaseAccountRecoveryActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.finish();
    }
}
