/*
 * Keeps MdnSetupFragment's inputValid flag and the enabled state of its submit button in line with
 * the base MobileNumberWatcher's isValid() after each edit. It also clears the stored number
 * whenever the field becomes empty.
 */
package com.renratro.passwordvault.ui.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.ui.watchers.MobileNumberWatcher;

/**
 * TextWatcher for the MDN input that enables the submit button
 * while the entered MDN is valid.
 */
class MdnInputWatcher extends MobileNumberWatcher {

    final MdnSetupFragment fragment;

    MdnInputWatcher(MdnSetupFragment fragment, EditText textView) {
        super(textView);

        this.fragment = fragment;
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        super.afterTextChanged(s);

        fragment.inputValid = isValid();
        fragment.submitButton.setEnabled(fragment.inputValid);

        // Emptying the field removes the number saved in VaultSettings.mdn, so a later
        // onCreateView() finds nothing stored to prefill.
        if (TextUtils.isEmpty(s.toString())) {
            VaultSettings.mdn.set(null);
        }
    }
}
