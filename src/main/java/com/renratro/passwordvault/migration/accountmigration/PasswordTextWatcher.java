package com.renratro.passwordvault.migration.accountmigration;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Watches one password field of the migration screen: an edit clears that field's error and
 * updates the submit button.
 */
class PasswordTextWatcher implements TextWatcher {
    final BetaToProdMigrationActivity activity;
    final TextInputLayout layout;

    PasswordTextWatcher(BetaToProdMigrationActivity activity, TextInputLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        layout.setError(null);
        activity.updateSubmitButton();
    }
}
