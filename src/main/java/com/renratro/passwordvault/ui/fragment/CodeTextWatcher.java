package com.renratro.passwordvault.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the code field's error as soon as the user edits the code.
 */
class CodeTextWatcher implements TextWatcher {
    final EmailVerificationCodeFragment fragment;

    CodeTextWatcher(EmailVerificationCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (fragment.codeInputLayout.getError() != null) {
            fragment.codeInputLayout.setError(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //nothing
    }
}
