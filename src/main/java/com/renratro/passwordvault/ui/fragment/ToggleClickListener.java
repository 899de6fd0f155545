/*
 * Dialog button handler that flips the owner between sign-in and setup mode on the positive button
 * and applies the matching layout; any other button only dismisses the dialog.
 */
package com.renratro.passwordvault.ui.fragment;

import android.content.DialogInterface;

class ToggleClickListener implements DialogInterface.OnClickListener
{
    final PasswordSetupFragment owner;

    ToggleClickListener(PasswordSetupFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            // Flipped before the branch, so the method called matches the new mode.
            owner.signInMode = !owner.signInMode;

            if (owner.signInMode)
            {
                owner.setLoginMode();
            }
            else
            {
                owner.setSetupMode();
            }
        }

        dialog.dismiss();
    }
}
