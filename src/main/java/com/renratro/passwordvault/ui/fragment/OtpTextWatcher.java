/*
 * Enables the verification fragment's submit button only while the code field has text. Emptying
 * the field also clears any error under it.
 */
package com.renratro.passwordvault.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class OtpTextWatcher implements TextWatcher {
    final MdnVerificationFragment fragment;

    OtpTextWatcher(MdnVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            fragment.otpInputLayout.setError("");
            // The enabled state is checked first, so the button is changed only when it is
            // actually in the wrong state.
            if (fragment.submitButton.isEnabled()) {
                fragment.submitButton.setEnabled(false);
            }
        } else if (!fragment.submitButton.isEnabled()) {
            fragment.submitButton.setEnabled(true);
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
