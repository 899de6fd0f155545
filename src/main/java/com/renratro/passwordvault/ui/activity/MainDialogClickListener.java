/*
 * Dialog button handler for MainActivity: whichever button index arrives, it dismisses the dialog
 * and sets showMigrationSetupCompleted to false.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.DialogInterface;

import com.renratro.passwordvault.VaultSettings;

class MainDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        VaultSettings.showMigrationSetupCompleted.setValue(false);

    }
}
