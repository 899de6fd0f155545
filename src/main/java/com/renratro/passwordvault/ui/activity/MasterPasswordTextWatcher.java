/*
 * Watches the master password field. Each edit clears any shown error and enables the unlock
 * button only while the field holds text.
 */
package com.renratro.passwordvault.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

class MasterPasswordTextWatcher implements TextWatcher {
    
    final MasterPasswordActivity activity;

    MasterPasswordTextWatcher(MasterPasswordActivity activity) {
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
        
        // If error message is shown.
        if (activity.passwordLayout.getError() != null) {
            
            activity.passwordLayout.setError(null); // hides error
            
            // Turning error mode off after clearing the message also removes the space the layout
            // reserved for the error.
            activity.passwordLayout.setErrorEnabled(false);
            
        }
        
        // Deleting the last character gives length 0 and disables the button, so an empty password
        // can't be submitted through it.
        if (s.length() > 0) {
            activity.setButtonEnabled(activity.unlockButton, true);
        } else {
            activity.setButtonEnabled(activity.unlockButton, false);
        }

    }
    
}
