/*
 * Finishes the import activity when the user acknowledges the error shown after access was not
 * granted, ending the import instead of asking again.
 */
package com.renratro.passwordvault.emailscanner;

import android.content.DialogInterface;

class PermissionDeniedClickListener implements DialogInterface.OnClickListener {

    final BaseImportAccountsActivity activity;

    PermissionDeniedClickListener(final BaseImportAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }
}
