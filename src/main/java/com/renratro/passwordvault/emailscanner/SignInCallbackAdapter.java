/*
 * Relays AppAuth sign-in outcomes to the import activity: success completes sign-in, and an error
 * shows its message in the error dialog. Errors with no message show nothing.
 */
package com.renratro.passwordvault.emailscanner;

import android.text.TextUtils;

class SignInCallbackAdapter implements AppAuthAccountSource.SignInCallback {

    final BaseImportAccountsActivity activity;

    SignInCallbackAdapter(final BaseImportAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSignedIn() {
        activity.onSignInComplete();
    }

    @Override
    public void onSignInError(final Exception e) {
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            activity.showError(e.getMessage(), null);
        }
    }
}
