/*
 * Runs all three validators before canSubmit so the error slots it reads are current, and submits
 * only when canSubmit passes.
 */
package com.renratro.passwordvault.migration.accountmigration;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final BetaToProdMigrationActivity activity;

    SubmitClickListener(final BetaToProdMigrationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.validatePassword();
        this.activity.validateConfirmPassword();
        this.activity.validateEmailCode();
        if (this.activity.canSubmit()) {
            this.activity.submitMigration();
        }
    }
}
