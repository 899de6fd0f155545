/*
 * Completes setup when its action fires. The result is set to RESULT_OK first; then resultCode 0
 * opens the main activity, 1 just finishes, and any other value leaves the activity open.
 */
package com.renratro.passwordvault.ui.activity;

import android.app.Activity;

import com.renratro.passwordvault.ui.helpers.OnActionListener;

class SetupResultCallback implements OnActionListener {
    
    final SetupAccountActivity activity;
    final int resultCode;

    SetupResultCallback(SetupAccountActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void onAction() {
        activity.setResult(Activity.RESULT_OK);
        switch (resultCode) {
            case 0:
                activity.openMainActivity();
                break;
            case 1:
                activity.finish();
                break;
        }
    }
    
}
