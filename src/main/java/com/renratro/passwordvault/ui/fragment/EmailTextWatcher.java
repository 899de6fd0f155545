/*
 * Keeps the Next button of LetsGetStartedFragment enabled only while the email field holds a
 * non-empty address that AppUtils accepts, and clears the field's error once the field is emptied.
 */
package com.renratro.passwordvault.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.renratro.passwordvault.util.AppUtils;

class EmailTextWatcher implements TextWatcher {
    final LetsGetStartedFragment fragment;

    EmailTextWatcher(LetsGetStartedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Only an empty field clears the error, so editing a still-invalid address leaves the
        // earlier message shown.
        if (editable.length() == 0) {
            fragment.emailInputLayout.setError(null);
        }

        if (editable.length() > 0 && AppUtils.isValidEmail(editable.toString())) {
            fragment.nextButton.setEnabled(true);
        } else if (fragment.nextButton.isEnabled()) {
            fragment.nextButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
