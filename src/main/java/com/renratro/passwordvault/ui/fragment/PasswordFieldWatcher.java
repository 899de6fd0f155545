/*
 * Saves the breach-service password, encrypted with the current session key, as the field changes,
 * and has the owning AddBreachServiceFragment refresh its Next button after every change, whether
 * or not it was saved.
 */
package com.renratro.passwordvault.ui.fragment;

import android.text.Editable;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.ui.watchers.RequiredTextWatcher;
import com.renratro.passwordvault.ui.views.CustomTextInputLayout;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.SessionManager;

/**
 * Class to watch password field.
 */
class PasswordFieldWatcher extends RequiredTextWatcher
{
    final AddBreachServiceFragment owner;

    PasswordFieldWatcher(AddBreachServiceFragment owner, CustomTextInputLayout textInputLayout, String requiredErrorMessage) {
        super(textInputLayout, requiredErrorMessage);
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // The flag lives on the owner: while it is false, one change only sets it to true and is
        // not saved; every later change is saved.
        if(!owner.autoFillPassword) {
            // ignore it first time
            owner.autoFillPassword = true;
        }
        else {
            // Empty text clears the setting to null; any other text is encrypted with
            // SessionManager.getSessionKey() before it is stored.
            VaultSettings.breachServiceFuzzwrd.set(s.length() == 0 ? null :CryptoUtil.encryptString(s.toString(), SessionManager.getSessionKey()));
        }
        owner.updateNextButton();
    }
}
