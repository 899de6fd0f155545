/*
 * When the fingerprint setup dialog is dismissed, turns the toggle back off and clears the
 * activity's secondaryDialog reference.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.DialogInterface;

class FingerprintDialogDismissListener implements DialogInterface.OnDismissListener {
    
    final FingerprintSwitchListener parent;

    FingerprintDialogDismissListener(FingerprintSwitchListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // setChecked fires the toggle's change listener when the checked state actually changes.
        parent.activity.fingerprintToggle.setChecked(false);
        parent.activity.secondaryDialog = null;
    }
    
}
