package com.renratro.passwordvault.emailscanner;

import android.content.Intent;

/**
 * Provides the email account and the credentials used to read its messages.
 */
interface EmailAccountProvider {
    void setAccountName(String accountName);

    String getAuthToken();

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void handleIntent(Intent data);

    void signOut();

    boolean isSignedIn();

    /**
     * Used by ImportAccountsTask and EmailScanner to build the mail client.
     */
    com.google.api.client.http.HttpRequestInitializer getCredential();

    void dispose();

    String getAccountName();

    void signIn();

    /**
     * Called from ImportAccountsTask.doInBackground, off the main thread. Any exception is shown
     * to the user.
     */
    void loadProfile() throws Exception;

    // The callers also use these names for the same calls.
    default void clear() {
        signOut();
    }

    default void reset() {
        dispose();
    }

    default String getEmail() {
        return getAccountName();
    }

    default void authenticate() throws Exception {
        loadProfile();
    }
}
