/*
 * Watches the owner's password input: each edit clears any field error and error message, then
 * enables the owner's next action only while the input is non-empty.
 */
package com.renratro.passwordvault.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ConfirmTextWatcher implements TextWatcher
{
    final CreateAccountPasswordFragment owner;

    ConfirmTextWatcher(CreateAccountPasswordFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Checked first so the clear runs only when an error is actually set.
        if (owner.passwordLayout.getError() != null)
        {
            owner.passwordLayout.setError(null);
            owner.passwordLayout.setErrorEnabled(false);
        }

        if (owner.errorMessage.length() != 0)
        {
            owner.errorMessage.setText("");
            owner.errorMessage.setVisibility(View.INVISIBLE);
        }

        // Any text at all, even one character, enables next; no further validation happens here.
        if (editable.length() == 0)
        {
            owner.setNextEnabled(false);
        }
        else
        {
            owner.setNextEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Unused.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Unused.
    }
}
