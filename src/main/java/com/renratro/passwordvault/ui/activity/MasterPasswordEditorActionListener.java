/*
 * Editor action listener for the password field: any action ID triggers keyphrase verification of
 * the activity's passwordInput, and returning true marks the action handled.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.KeyEvent;
import android.widget.TextView;

class MasterPasswordEditorActionListener implements TextView.OnEditorActionListener {

    final MasterPasswordActivity activity;

    MasterPasswordEditorActionListener(MasterPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        activity.verifyKeyphrase(activity.passwordInput);
        return true;
    }
}
