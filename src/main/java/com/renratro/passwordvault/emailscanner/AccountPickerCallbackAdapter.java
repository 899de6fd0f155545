/*
 * Forwards account-picker events from a GoogleAccountSource to the import activity. A missing
 * accounts permission becomes a permission request, and a picker intent is launched for a result.
 */
package com.renratro.passwordvault.emailscanner;

import android.content.Intent;

class AccountPickerCallbackAdapter implements GoogleAccountSource.AccountPickerCallback {

    final BaseImportAccountsActivity activity;

    AccountPickerCallbackAdapter(final BaseImportAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionNeeded() {
        activity.onAccountsPermissionNeeded();
    }

    @Override
    public void onAccountIntent(final Intent intent) {
        activity.launchForResult(intent);
    }
}
