/*
 * Base screen for importing accounts from a mailbox. It picks one of two EmailAccountProvider
 * implementations: the AppAuth browser flow when the launch intent carries an auth token or saved
 * state says it was in use, and otherwise the device account picker. startSignIn runs the checks
 * in order (Play services, signed in, network) and calls the subclass's onSignInComplete once all
 * pass. Results arrive three ways: picker results through onActivityResult, permission grants
 * through EasyPermissions, and AppAuth redirects through onNewIntent and onStart. Each of these
 * leads back to startSignIn or onSignInComplete.
 */
package com.renratro.passwordvault.emailscanner;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.pwm.android.sprint.R;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

abstract class BaseImportAccountsActivity extends ScreenLockActivity implements EasyPermissions.PermissionCallbacks {
    private AlertDialog errorDialog;

    /**
     * Package-visible for subclasses and the callback adapters; set in onCreate and replaced only
     * when a different provider type is requested.
     */
    EmailAccountProvider accountSource;

    /**
     * Shows the Play services resolution dialog; for a status the user cannot resolve nothing is
     * shown and sign-in simply stops.
     */
    private void checkPlayServices() {
        final GoogleApiAvailability googleApiAvailability =
                GoogleApiAvailability.getInstance();
        final int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // The dialog only appears when the status is one the user can resolve.
        if (googleApiAvailability.isUserResolvableError(status)) {

            showPlayServicesErrorDialog(status);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private boolean isPlayServicesAvailable() {
        final GoogleApiAvailability googleApiAvailability =
                GoogleApiAvailability.getInstance();
        final int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Zero is the Play services success status.
        return status == 0;
    }

    private void showNetworkUnavailableDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.network_not_available_title));
        alertDialog.setMessage(getString(R.string.network_not_available_desc));
        // Acknowledging the dialog finishes the activity instead of retrying.
        alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.network_not_available_ok),
                new NetworkUnavailableClickListener(BaseImportAccountsActivity.this));
        alertDialog.show();
    }

    /**
     * Order matters: a user who is not signed in starts sign-in even while offline, and only a
     * signed-in user reaches the network check. Each branch ends the call; completion paths call
     * this again to move past the step they resolved.
     */
    protected void startSignIn() {
        if (!isPlayServicesAvailable()) {

            checkPlayServices();
        } else if (!accountSource.isSignedIn()) {

            accountSource.signIn();
        } else if (!isNetworkAvailable()) {

            showNetworkUnavailableDialog();
        } else {

            onSignInComplete();
        }
    }

    boolean hasAccountsPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS);
    }

    abstract void onSignInComplete();

    /**
     * Forces the browser flow whatever provider onCreate chose, then starts it at once without the
     * Play services or network checks.
     */
    protected void loginManually() {
        initAuthProviderSource();
        accountSource.signIn();
    }

    void initAuthProviderSource() {
        // An existing AppAuth source is kept so its service and pending exchange survive a second
        // call.
        if (accountSource instanceof AppAuthAccountSource) {

            return;
        } else {

            accountSource = new AppAuthAccountSource(this, new SignInCallbackAdapter(this),
                    getIntent().getStringExtra("com.renratro.android.password.vault.activity.extra.AuthToken"));
        }
    }

    void initAccountPickerSource() {
        if (accountSource instanceof GoogleAccountSource) {

            return;
        } else {

            // Uses the application context, while the AppAuth source receives the activity itself.
            accountSource = new GoogleAccountSource(getApplicationContext(), new AccountPickerCallbackAdapter(this));
        }
    }

    void requestAccountsPermission() {
        // Code 1003 is the same one named by the AfterPermissionGranted annotation in
        // GoogleAccountSource; a grant reaches onPermissionsGranted here.
        EasyPermissions.requestPermissions(this,
                getString(R.string.request_accounts_permission),
                1003, new String[]{Manifest.permission.GET_ACCOUNTS});
    }

    void onAccountsPermissionNeeded() {
        requestAccountsPermission();
    }

    /**
     * Does nothing once the activity is finishing or destroyed. A null or empty message falls back
     * to the generic error text. The dialog is built once and reused, and later calls only change
     * its message, so the click listener from the first call stays in effect.
     */
    protected void showError(final String error, final DialogInterface.OnClickListener errorClick) {
        if (isFinishing() || isDestroyed()) {

            return;
        } else {

            final String errorMsg = TextUtils.isEmpty(error) ? getString(R.string.error_generic) : error;
            if (errorDialog != null) {

                errorDialog.setMessage(errorMsg);
                errorDialog.show();
            } else {

                errorDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                        .setMessage(errorMsg)
                        .setNegativeButton(R.string.ok, errorClick)
                        .show();
            }
        }
    }

    /**
     * A denial starts nothing; sign-in resumes only after a later grant.
     */
    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {
    }

    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> perms) {
        // Re-running the full check sequence reaches the picker again now that GET_ACCOUNTS is
        // held.
        startSignIn();
    }

    void launchForResult(final Intent intent) {
        // Code 1000 routes the picker result to the first case of onActivityResult.
        startActivityForResult(intent, 1000);
    }

    void onAccountSelected(final String accountName) {
        startSignIn();
    }

    void showPlayServicesErrorDialog(final int status) {
        GoogleApiAvailability.getInstance().getErrorDialog(this,
                status, 1002).show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // True only for a successful pick that carries an account name; a cancel leaves
                // the screen as it is.
                if (accountSource.handleActivityResult(requestCode, resultCode, data)) {

                    onAccountSelected(accountSource.getAccountName());
                }
                break;
            case 1001:
                // Any result other than OK shows an error whose button finishes the activity.
                if (resultCode != RESULT_OK) {
                    showError(getString(R.string.error_please_grant_access),
                            new PermissionDeniedClickListener(this));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isScreenLocked()) {
            return;
        }

        // The saved flag keeps the AppAuth provider across recreation even when the current intent
        // has no token extra.
        boolean isAuthProvider = savedInstanceState != null && savedInstanceState.getBoolean("isAuthProvider");
        if (isAuthProvider || !TextUtils.isEmpty(getIntent().getStringExtra("com.renratro.android.password.vault.activity.extra.AuthToken"))) {
            initAuthProviderSource();
        } else {
            initAccountPickerSource();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accountSource != null) {
            accountSource.dispose();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means later getIntent reads, including the one in onStart,
        // see the redirect rather than the original launch intent.
        setIntent(intent);
        accountSource.handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied on
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isAuthProvider", accountSource instanceof AppAuthAccountSource);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Handles the launch intent too, so an authorization result that arrives as the launch
        // intent is processed; the picker source ignores every intent.
        accountSource.handleIntent(getIntent());
    }
}
