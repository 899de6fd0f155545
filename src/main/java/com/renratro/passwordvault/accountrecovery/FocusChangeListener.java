/*
 * Validates a recovery field when it loses focus. When a field gains focus, it posts a scroll to
 * the scroll view so the scroll runs after the focus change has been handled.
 */
package com.renratro.passwordvault.accountrecovery;

import android.view.View;

import com.renratro.pwm.android.sprint.R;

class FocusChangeListener implements View.OnFocusChangeListener {
    final BaseAccountRecoveryActivity activity;

    FocusChangeListener(BaseAccountRecoveryActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        int id = view.getId();
        if (!hasFocus) {
            if (id == R.id.username) {
                this.activity.validateEmail();
            } else if (id == R.id.password) {
                this.activity.validatePassword();
            } else if (id == R.id.vcode) {
                this.activity.validateCode();
            }
        } else {
            this.activity.scrollView.post(this.activity.createScrollAction(id));
        }
    }
}
