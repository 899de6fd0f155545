/*
 * Callbacks that the dialog fragments use to report the user's choice to their host.
 */
package com.renratro.passwordvault.csid;

public interface DialogListener {
    void onPrimaryAction(int reason);

    void onToggle(boolean success);

    void onEditRequested(int reason);

    void onDismissed(int reason);
}
