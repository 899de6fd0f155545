package com.renratro.passwordvault.keyphrase;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the confirmation field: clears the error line, and Next follows isConfirmMatching.
 */
class ConfirmPasswordTextWatcher implements TextWatcher {
    final SetupKeyPhraseFragment fragment;

    ConfirmPasswordTextWatcher(SetupKeyPhraseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (fragment.errorText.length() != 0) {
            fragment.errorText.setText("");
        }
        if (fragment.isConfirmMatching()) {
            fragment.setNextEnabled(true);
            fragment.clearConfirmError();
        } else {
            fragment.setNextEnabled(false);
        }
    }
}
