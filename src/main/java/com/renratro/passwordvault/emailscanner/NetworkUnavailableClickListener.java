/*
 * Closes the import activity when the user acknowledges the network-unavailable dialog, so sign-in
 * is not retried from there.
 */
package com.renratro.passwordvault.emailscanner;

import android.content.DialogInterface;

class NetworkUnavailableClickListener implements DialogInterface.OnClickListener {

    final BaseImportAccountsActivity activity;

    NetworkUnavailableClickListener(final BaseImportAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }
}
