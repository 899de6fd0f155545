/*
 * Watches each text change on the owning fragment's email field, enables the submit button only
 * for a valid address, and clears the stored email setting once the field is empty.
 */
package com.renratro.passwordvault.ui.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.util.AppUtils;

class AccountNameWatcher implements TextWatcher {

    final EmailCheckFragment owner;

    AccountNameWatcher(EmailCheckFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the owner's field rather than the passed sequence, so the check sees the field's
        // full current text.
        String text = owner.emailField.getText().toString();
        owner.submitButton.setEnabled(AppUtils.isValidEmail(owner.emailField.getText().toString()));
        if (TextUtils.isEmpty(text)) {
            VaultSettings.email.set(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
