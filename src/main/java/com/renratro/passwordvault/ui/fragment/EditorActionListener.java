/*
 * Handles the keyboard Done action on the owner's fields. In setup mode it validates the
 * confirmation and enables next only if email, password and confirmation are all valid; in sign-in
 * mode only the email is checked.
 */
package com.renratro.passwordvault.ui.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener
{
    final PasswordSetupFragment owner;

    EditorActionListener(PasswordSetupFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            if (!owner.signInMode)
            {
                owner.validateConfirmPassword();

                if (owner.emailValid && owner.passwordValid &&
                    owner.confirmValid)
                {
                    owner.setNextEnabled(true);
                }
                else
                {
                    owner.setNextEnabled(false);
                }
            }
            else
            {
                owner.validateEmailAddress();

                if (owner.emailValid)
                {
                    owner.setNextEnabled(true);
                }
                else
                {
                    owner.setNextEnabled(false);
                }
            }
        }

        // Returns false for every action, so the editor's default handling of the action still
        // runs.
        return false;
    }
}
