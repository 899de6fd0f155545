/*
 * Scrolls the owner's form toward the password field when a watched view gains focus, and rechecks
 * password strength when it loses focus.
 */
package com.renratro.passwordvault.ui.fragment;

import android.view.View;

class FocusScrollListener implements View.OnFocusChangeListener
{
    final PasswordSetupFragment owner;

    FocusScrollListener(PasswordSetupFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        if (hasFocus)
        {
            // Posted so the scroll runs after the current focus change has been handled.
            owner.setupScrollView.post(new ScrollToFieldRunnable(this));
        }
        else
        {
            owner.validatePasswordStrength();
        }
    }
}
