/*
 * Watches the password field of a BaseLoginAccountActivity and clears its error once the text has
 * been edited; the other two callbacks do nothing.
 */
package com.renratro.passwordvault.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears a shown password error as soon as the password is edited.
 */
class PasswordTextWatcher implements TextWatcher {

    final BaseLoginAccountActivity activity;

    PasswordTextWatcher(BaseLoginAccountActivity activity) {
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
        // Both checks skip the call when the activity has no password layout or shows no error, so
        // plain typing does not reset the layout on each keystroke.
        if (activity.passwordLayout != null && activity.passwordLayout.getError() != null) {
            activity.setLayoutError(activity.passwordLayout, null);
        }
    }

}
