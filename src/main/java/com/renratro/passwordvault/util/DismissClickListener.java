/*
 * Handles the positive button of the tracker's timeout dialogs. It closes the dialog, runs the
 * tracker's dismiss callback if one is set, then clears the tracker's own dialog reference.
 */
package com.renratro.passwordvault.util;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final LoginAttemptTracker tracker;

    DismissClickListener(LoginAttemptTracker tracker) { this.tracker=tracker;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (tracker.dismissCallback !=null){
            tracker.dismissCallback.onDismiss();
        }
        tracker.dismissDialog();
    }
}
