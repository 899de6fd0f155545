/*
 * Shared watcher for the owner's username and password fields, told apart by comparing the
 * Editable with each field's current text. After the matching field is validated, any error
 * message is hidden. Next is then enabled only when the current mode's checks pass: setup needs a
 * valid email and password plus a complete form, while sign-in needs a valid email and a complete
 * login.
 */
package com.renratro.passwordvault.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class FieldTextWatcher implements TextWatcher
{
    final PasswordSetupFragment owner;

    FieldTextWatcher(PasswordSetupFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable input)
    {
        // Reference comparison: an Editable that belongs to neither field skips validation but
        // still runs the checks below.
        if (input == owner.usernameField.getText())
        {
            owner.validateUsername();
        }
        else if (input == owner.passwordField.getText())
        {
            owner.validatePassword();
        }

        if (owner.errorMessage.length() != 0)
        {
            owner.errorMessage.setText("");
            owner.errorMessage.setVisibility(View.GONE);
        }

        if (!owner.signInMode)
        {
            if (owner.emailValid && owner.passwordValid && !owner.isSetupIncomplete())
            {
                // In setup mode a passing state also clears any error left on the confirm field.
                owner.confirmPasswordLayout.setError(null);
                owner.confirmPasswordLayout.setErrorEnabled(false);
                owner.setNextEnabled(true);
            }
            else
            {
                owner.setNextEnabled(false);
            }
        }
        else
        {
            if (owner.emailValid && !owner.isLoginIncomplete())
            {
                owner.setNextEnabled(true);
            }
            else
            {
                owner.setNextEnabled(false);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count)
    {
        // Unused.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Unused.
    }
}
