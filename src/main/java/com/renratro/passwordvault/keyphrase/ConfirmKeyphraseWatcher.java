package com.renratro.passwordvault.keyphrase;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the confirmation field: clears the error line, and Next follows canSubmit.
 */
class ConfirmKeyphraseWatcher implements TextWatcher {
    final RegisterKeyphraseFragment owner;

    ConfirmKeyphraseWatcher(RegisterKeyphraseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (owner.errorText.length() != 0) {
            owner.errorText.setText("");
        }
        if (owner.canSubmit()) {
            owner.setNextEnabled(true);
            owner.clearErrors();
        } else {
            owner.setNextEnabled(false);
        }
    }
}
