/*
 * Tracks whether a text field is non-empty. It updates a valid flag after each edit and then calls
 * the onTextChecked hook, which subclasses override. The layout and message fields are
 * package-visible for those subclasses.
 */
package com.renratro.passwordvault.ui.watchers;

import android.text.Editable;
import android.text.TextWatcher;

import com.renratro.passwordvault.ui.views.CustomTextInputLayout;

public class RequiredTextWatcher implements TextWatcher {
    CustomTextInputLayout layout;
    boolean valid;
    String message;

    public RequiredTextWatcher(CustomTextInputLayout layout, String message) {
        this(layout, message, false);
    }

    public RequiredTextWatcher(CustomTextInputLayout layout, String message, boolean isAlreadyValid) {
        this.layout = layout;
        this.message = message;
        // isAlreadyValid lets a field that starts filled count as valid before any edit, and
        // otherwise isValid stays false until text is entered.
        valid = isAlreadyValid;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    public boolean isValid() {
        return valid;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The flag is set before the hook runs, so overrides see the updated state.
        valid = isFilled(editable);
        onTextChecked(editable);
    }

    boolean isFilled(Editable editable) {
        return editable.length() != 0;
    }

    void onTextChecked(Editable editable) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
}
