/*
 * Picks a device Google account with the system account chooser and keeps it in a
 * GoogleAccountCredential that has a read-only mail scope and exponential back-off. signIn checks
 * the accounts permission. It then either asks the callback to request the permission or hands it
 * a chooser intent to launch. The activity later passes the result to handleActivityResult, which
 * stores the chosen name. Being signed in here means only that an account name is selected; no
 * token is fetched, so getAuthToken returns null and profile loading and intent handling do
 * nothing.
 */
package com.renratro.passwordvault.emailscanner;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import com.google.android.gms.common.AccountPicker;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.util.Arrays;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class GoogleAccountSource implements EmailAccountProvider {

    interface AccountPickerCallback {
        void onPermissionNeeded();

        void onAccountIntent(final Intent intent);
    }

    private static final String[] SCOPES = {"https://www.googleapis.com/auth/gmail.readonly"};
    private final Logger log = LoggerFactory.getLogger(GoogleAccountSource.class);
    private Context context;

    private GoogleAccountCredential credential;
    private AccountPickerCallback callback;

    public GoogleAccountSource(final Context context, final AccountPickerCallback callback) {
        this.context = context;
        this.callback = callback;
        credential = GoogleAccountCredential.usingOAuth2(this.context.getApplicationContext(),
                Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());
    }

    /**
     * Needs GET_ACCOUNTS before offering the chooser; with no callback nothing happens. The
     * annotation names the same code 1003 the activity uses when requesting the permission.
     */
    @AfterPermissionGranted(1003)
    private void requestAccountPicker() {
        if (callback != null) {
            if (EasyPermissions.hasPermissions(context, Manifest.permission.GET_ACCOUNTS)) {
                callback.onAccountIntent(createAccountPickerIntent());
            } else {
                callback.onPermissionNeeded();
            }
        }
    }

    @Override
    public void setAccountName(final String accountName) {
        // A null name, as signOut passes, clears the selection and makes isSignedIn false.
        credential.setSelectedAccountName(accountName);
    }

    @Override
    public void signOut() {
        credential.setSelectedAccountName(null);
    }

    @Override
    public boolean isSignedIn() {
        return credential != null && credential.getSelectedAccountName() != null;
    }

    @Override
    public GoogleAccountCredential getCredential() {
        return credential;
    }

    @Override
    public void dispose() {
    }

    @Override
    public String getAccountName() {
        return credential.getSelectedAccountName();
    }

    @Override
    public void signIn() {
        requestAccountPicker();
    }

    @Override
    public String getAuthToken() {
        return null;
    }

    @Override
    public void handleIntent(final Intent intent) {
    }

    @Override
    public void loadProfile() throws Exception {
    }

    public Intent createAccountPickerIntent() {
        String[] types = {"com.google"};
        // Limits the chooser to Google-type accounts and always shows it, even when only one
        // account exists.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, types, true, null, null, null, null);
        intent.putExtra("overrideTheme", 1);
        intent.putExtra("overrideCustomTheme", 0);
        return intent;
    }

    @Override
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // True only for RESULT_OK with an account name; a cancel (code 0) or a missing name
        // returns false and keeps any earlier selection.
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
