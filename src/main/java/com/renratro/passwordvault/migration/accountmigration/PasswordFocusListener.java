/*
 * Reacts to focus changes on the migration form: gaining focus asks the activity to scroll, and
 * losing focus runs the check for that view's id, which writes or clears its error. Ids other than
 * the three listed get no check.
 */
package com.renratro.passwordvault.migration.accountmigration;

import android.view.View;
import android.widget.ScrollView;

import com.renratro.pwm.android.sprint.R;

class PasswordFocusListener implements View.OnFocusChangeListener {
    final BetaToProdMigrationActivity activity;
    final ScrollView scrollView;

    PasswordFocusListener(final BetaToProdMigrationActivity activity, final ScrollView scrollView) {
        super();
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int viewId = v.getId();
        // Gaining focus never validates, so a field's error is refreshed only when that field is
        // left.
        if (hasFocus) {
            this.activity.scrollToField(viewId, this.scrollView);
        } else if (viewId == R.id.password) {
            this.activity.validatePassword();
        } else if (viewId == R.id.confirm_password) {
            this.activity.validateConfirmPassword();
        } else if (viewId == R.id.email_code) {
            this.activity.validateEmailCode();
        }
    }
}
