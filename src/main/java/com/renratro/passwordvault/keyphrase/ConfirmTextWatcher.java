package com.renratro.passwordvault.keyphrase;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the confirmation field: any edit clears the error line and the confirmation's error.
 */
class ConfirmTextWatcher implements TextWatcher {
    final ChangeKeyPhraseActivity activity;

    ConfirmTextWatcher(ChangeKeyPhraseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.errorView.length() != 0) {
            activity.errorView.setText("");
        }
        activity.setLayoutError(activity.confirmInputLayout, null);
    }
}
