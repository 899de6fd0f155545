package com.renratro.passwordvault.emailscanner;

import android.content.Intent;

/**
 * Provides the email account and the credentials used to read its messages.
 */
interface EmailAccountProvider {
    void setAuthToken(String token);

    String getAuthToken();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void handleIntent(Intent data);

    void clear();

    boolean isSignedIn();

    /**
     * Used by ImportAccountsTask and EmailScanner to build the mail client.
     */
    com.google.api.client.http.r getCredential();

    void reset();

    String getEmail();

    void onSignedOut();

    /**
     * Called from ImportAccountsTask.doInBackground, off the main thread. Any exception is shown
     * to the user.
     */
    void authenticate() throws Exception;
}
