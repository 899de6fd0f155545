package com.renratro.passwordvault.ui.helpers;

/**
 * Takes a single position index, as chosen by the caller.
 */
public interface OnPositionChangedListener {
    void onPositionChanged(int position);
}
