/*
 * Closes the email scan activity on any dialog button click; the dialog and the button pressed are
 * both ignored.
 */
package com.renratro.passwordvault.emailscanner;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final EmailScanActivity activity;

    FinishOnClickListener(EmailScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
