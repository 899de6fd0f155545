package com.renratro.passwordvault.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-evaluates the Save item, which is enabled only while the name holds text.
 */
class NameTextWatcher implements TextWatcher {

    final BaseLoginAccountActivity activity;

    NameTextWatcher(BaseLoginAccountActivity activity) {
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
        activity.invalidateOptionsMenu();
    }

}
