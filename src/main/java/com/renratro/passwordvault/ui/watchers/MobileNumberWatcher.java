/*
 * Formats a phone number as the user types and puts a validation error on the layout.
 * afterTextChanged reduces the text to digits and writes back the formatted form when it differs,
 * and otherwise checks the digits. setLayout must be called before any text change, because
 * afterTextChanged and isValid both use the layout.
 */
package com.renratro.passwordvault.ui.watchers;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.renratro.passwordvault.util.LengthValidator;
import com.renratro.passwordvault.util.StringUtils;
import com.google.android.material.textfield.TextInputLayout;

public class MobileNumberWatcher implements TextWatcher {
    private EditText editText;
    private TextInputLayout layout;

    public MobileNumberWatcher(EditText editText) {
        this.editText = editText;
    }

    public void setLayout(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String num = StringUtils.extractDigits(editable.toString());
        String formatted = StringUtils.formatPhoneNumber(num);
        // Replacing the text calls this method again with the new content, and the equality check
        // skips a replace when nothing would change.
        if (formatted != null && !editable.toString().equals(formatted)) {
            editable.replace(0, editable.length(), formatted);
        } else if (num == null || num.length() == 0) {
            if (editable.length() != 0) {
                // Clearing the text calls the watcher again, which then only reaches layout.setError("").
                editText.setText("");
            }
            layout.setError("");
        } else if (num.length() != 0) {
            // Example: the digits 0123456789 get the leading-digit error, and 555123 gets the
            // ten-digit error.
            if (num.startsWith("0") || num.startsWith("1")) {
                layout.setError("Mobile number can't begin with '0' or '1'");
            } else if (num.length() < 10) {
                layout.setError("Enter 10 digit mobile number");
            } else {
                layout.setError("");
            }
        }
    }

    /**
     * Requires that no error is shown and that LengthValidator.isTenDigits accepts the extracted
     * digits.
     */
    protected boolean isValid() {
        return TextUtils.isEmpty(layout.getError()) &&
                LengthValidator.isTenDigits(StringUtils.extractDigits(editText.getText().toString()));
    }
}
