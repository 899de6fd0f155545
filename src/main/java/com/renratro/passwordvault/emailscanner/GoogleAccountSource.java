package com.renratro.passwordvault.emailscanner;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.Arrays;

/**
 * Sign-in by picking a device account. The account name alone defines the signed-in state.
 */
public class GoogleAccountSource implements EmailAccountProvider {

    interface AccountPickerCallback {
        void onPermissionNeeded();

        void onAccountIntent(final Intent intent);
    }

    private static final String[] SCOPES = {"https://www.googleapis.com/auth/gmail.readonly"};
    private final Logger log = LoggerFactory.getLogger(GoogleAccountSource.class);
    private Context context;

    private com.google.api.client.googleapis.extensions.android.gms.auth.a_2 credential;
    private AccountPickerCallback callback;

    public GoogleAccountSource(final Context context, final AccountPickerCallback callback) {
        this.context = context;
        this.callback = callback;
        credential = com.google.api.client.googleapis.extensions.android.gms.auth.a_2.a(this.context.getApplicationContext(),
                Arrays.asList(SCOPES)).a(new com.google.api.client.util.q());
    }

    /**
     * 1003 matches the request code used in BaseImportAccountsActivity.requestAccountsPermission.
     */
    @d.a.a.a_2(1003)
    private void requestAccountPicker() {
        if (callback != null) {
            // Shows the picker when the GET_ACCOUNTS check passes. Otherwise it asks the activity
            // for that permission. Does nothing with no callback.
            if (d.a.a.d_2.a(context, Manifest.permission.GET_ACCOUNTS)) {
                callback.onAccountIntent(createAccountPickerIntent());
            } else {
                callback.onPermissionNeeded();
            }
        }
    }

    @Override
    public void setAccountName(final String accountName) {
        credential.a(accountName);
    }

    @Override
    public void signOut() {
        credential.a((String) null);
    }

    @Override
    public boolean isSignedIn() {
        // Signed in as soon as an account name is set. No token is fetched here.
        return credential != null && credential.a() != null;
    }

    @Override
    public com.google.api.client.googleapis.extensions.android.gms.auth.a_2 getCredential() {
        return credential;
    }

    @Override
    public void dispose() {
    }

    @Override
    public String getAccountName() {
        return credential.a();
    }

    @Override
    public void signIn() {
        requestAccountPicker();
    }

    @Override
    public String getAuthToken() {
        // This source gives no raw token; callers use getCredential().
        return null;
    }

    @Override
    public void handleIntent(final Intent intent) {
    }

    @Override
    public void loadProfile() throws Exception {
    }

    public Intent createAccountPickerIntent() {
        // Account type passed to the picker.
        String[] types = {"com.google"};
        Intent intent = com.google.android.gms.common.a_2.a(null, null, types, true, null, null, null, null);
        intent.putExtra("overrideTheme", 1);
        intent.putExtra("overrideCustomTheme", 0);
        return intent;
    }

    @Override
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Returns true only for RESULT_OK with an account name. Every other outcome returns false
        // and leaves the account unchanged.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
                setAccountName(accountName);
                return true;
            } else {

                return false;
            }
        } else if (resultCode == 0) {

            return false;
        } else {

            return false;
        }
    }
}
