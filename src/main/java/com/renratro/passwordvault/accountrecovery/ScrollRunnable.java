/*
 * Scrolls the recovery form for a focused field. The username field scrolls to its own top, the
 * code field to the bottom of the username layout, and the password field to the bottom of the
 * password layout. Any other id does nothing.
 */
package com.renratro.passwordvault.accountrecovery;

import com.renratro.pwm.android.sprint.R;

class ScrollRunnable implements Runnable {
    final BaseAccountRecoveryActivity activity;
    final int fieldId;

    ScrollRunnable(BaseAccountRecoveryActivity activity, int fieldId) {
        this.activity = activity;
        this.fieldId = fieldId;
    }

    public void run() {
        int id = this.fieldId;
        if (id == R.id.username) {
            this.activity.scrollView.smoothScrollTo(0, this.activity.usernameField.getTop());
        } else if (id == R.id.vcode) {
            this.activity.scrollView.smoothScrollTo(0, this.activity.usernameLayout.getBottom());
        } else if (id == R.id.password) {
            this.activity.scrollView.smoothScrollTo(0, this.activity.passwordLayout.getBottom());
        }
    }
}
