/*
 * Extends MobileNumberWatcher so its own checks run first. When the field passes isValid(), all
 * three of the owner's validators run again, and next is enabled if email and password are valid
 * and either sign-in mode is on or the confirmation is valid.
 */
package com.renratro.passwordvault.ui.fragment;

import android.text.Editable;
import android.widget.EditText;

import com.renratro.passwordvault.ui.watchers.MobileNumberWatcher;

class FormTextWatcher extends MobileNumberWatcher
{
    final PasswordSetupFragment owner;

    FormTextWatcher(PasswordSetupFragment owner, EditText inputField)
    {
        super(inputField);

        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        super.afterTextChanged(s);

        if (isValid())
        {
            owner.validateEmailAddress();
            owner.validatePasswordStrength();
            owner.validateConfirmPassword();

            // A valid field with failing checks leaves next as it was; only an invalid field
            // disables it.
            if (owner.emailValid && owner.passwordValid &&
                (owner.signInMode || owner.confirmValid))
            {
                owner.setNextEnabled(true);
            }
        }
        else
        {
            owner.setNextEnabled(false);
        }
    }
}
