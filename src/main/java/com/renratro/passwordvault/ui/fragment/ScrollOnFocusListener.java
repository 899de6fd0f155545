/*
 * When a watched view gains focus, posts a scroll of the owner's form toward its lower part;
 * losing focus does nothing.
 */
package com.renratro.passwordvault.ui.fragment;

import android.view.View;

class ScrollOnFocusListener implements View.OnFocusChangeListener
{
    final PasswordSetupFragment owner;

    ScrollOnFocusListener(PasswordSetupFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        if (hasFocus)
        {
            owner.setupScrollView.post(new ScrollToBottomRunnable(this));
        }
    }
}
