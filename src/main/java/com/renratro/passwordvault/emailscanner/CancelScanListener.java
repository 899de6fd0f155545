package com.renratro.passwordvault.emailscanner;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.renratro.passwordvault.sync.SyncManager;

class CancelScanListener implements DialogInterface.OnClickListener {
    final EmailScanActivity activity;

    CancelScanListener(EmailScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // If a scan is still running, it stops the scan, requests a sync and shows the
            // results found so far. With no running scan, the account is cleared and the activity
            // closes.
            if (activity.scanTask != null && activity.scanTask.getStatus() != AsyncTask.Status.FINISHED) {
                activity.setResult(1003);
                activity.scanTask.stopScan();
                SyncManager.getInstance().requestSync();
                activity.showResults();
                activity.setMenuFlags(true, false);
            } else {
                activity.accountSource.clear();
                activity.finish();
            }
        }
    }
}
