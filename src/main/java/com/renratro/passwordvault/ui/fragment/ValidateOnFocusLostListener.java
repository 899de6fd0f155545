/*
 * Revalidates the owner's email address each time a watched view loses focus; gaining focus does
 * nothing.
 */
package com.renratro.passwordvault.ui.fragment;

import android.view.View;

class ValidateOnFocusLostListener implements View.OnFocusChangeListener
{
    final PasswordSetupFragment owner;

    ValidateOnFocusLostListener(PasswordSetupFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        if (!hasFocus)
        {
            owner.validateEmailAddress();
        }
    }
}
