/*
 * Restarts the scan through the activity's rescan() whenever any button of the attached dialog is
 * clicked, whichever it is.
 */
package com.renratro.passwordvault.emailscanner;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final EmailScanActivity activity;

    ConfirmDialogListener(EmailScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.rescan();
    }
}
