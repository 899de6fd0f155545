/*
 * Dialog button listener that dismisses the dialog and then calls finishWithResult on the
 * EditLoginAccountActivity it was built with.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final EditLoginAccountActivity activity;

    DismissDialogListener(EditLoginAccountActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.finishWithResult();
    }
}
