package com.renratro.passwordvault.ui.helpers;

/**
 * Event codes and argument types are agreed by both sides; args may be empty.
 */
public interface OnEventListener {
    void onEvent(int event, Object... args);
}
