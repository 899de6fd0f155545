/*
 * Scrolls the owner's form to the confirm field's bottom plus its height plus the number-bullet
 * layout's bottom, so for example 600 + 80 + 900 scrolls to 1580.
 */
package com.renratro.passwordvault.ui.fragment;

class ScrollToBottomRunnable implements Runnable
{
    final ScrollOnFocusListener listener;

    ScrollToBottomRunnable(ScrollOnFocusListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.owner.setupScrollView.scrollTo(
                0,
                listener.owner.confirmPasswordField.getBottom() +
                        listener.owner.confirmPasswordField.getHeight() +
                        listener.owner.numberBulletLayout.getBottom());
    }
}
