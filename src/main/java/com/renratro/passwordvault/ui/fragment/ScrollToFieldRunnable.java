/*
 * Scrolls the owner's form to the password field's bottom coordinate, adding the next button's
 * height in sign-in mode. For example, a bottom of 400 and a button height of 48 give 448 when
 * signing in.
 */
package com.renratro.passwordvault.ui.fragment;

class ScrollToFieldRunnable implements Runnable
{
    final FocusScrollListener listener;

    ScrollToFieldRunnable(FocusScrollListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        if (!listener.owner.signInMode)
        {
            listener.owner.setupScrollView.scrollTo(
                    0,
                    listener.owner.passwordField.getBottom());
        }
        else
        {
            listener.owner.setupScrollView.scrollTo(
                    0,
                    listener.owner.passwordField.getBottom() + listener.owner.nextButton.getHeight());
        }
    }
}
