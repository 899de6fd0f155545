/*
 * Show/hide button for the password field. Each click swaps between a password transformation and
 * none, puts the cursor back at the end of the text, and mirrors the state in the button's
 * selected flag.
 */
package com.renratro.passwordvault.accountrecovery;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.renratro.passwordvault.ui.views.ClearableEditText;

class PasswordToggleListener implements View.OnClickListener {
    final BaseAccountRecoveryActivity activity;
    /**
     * Starts false, which matches a masked field.
     */
    private boolean visible;
    private PasswordTransformationMethod passwordMethod;

    PasswordToggleListener(BaseAccountRecoveryActivity activity) {
        this.activity = activity;
        this.passwordMethod = new PasswordTransformationMethod();
    }

    @Override
    public void onClick(View view) {
        if (this.visible) {
            this.activity.passwordField.setTransformationMethod(this.passwordMethod);
        } else {
            this.activity.passwordField.setTransformationMethod(null);
        }

        this.visible = !this.visible;

        ClearableEditText passwordField = this.activity.passwordField;
        passwordField.setSelection(passwordField.length());
        view.setSelected(this.visible);
    }
}
