/*
 * Opens the scan activity's cancel dialog whenever the view it is attached to is clicked.
 */
package com.renratro.passwordvault.emailscanner;

import android.view.View;

class ScanClickListener implements View.OnClickListener {
    final EmailScanActivity activity;

    ScanClickListener(EmailScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCancelDialog();
    }
}
