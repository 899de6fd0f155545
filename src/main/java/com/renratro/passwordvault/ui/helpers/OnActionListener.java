package com.renratro.passwordvault.ui.helpers;

/**
 * Takes no arguments and returns nothing.
 */
public interface OnActionListener {
    void onAction();
}
