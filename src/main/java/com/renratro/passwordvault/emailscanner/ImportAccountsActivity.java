/*
 * Drives the onboarding step that connects a mailbox before an email scan. Two screen states share
 * one layout, the import screen and the contacts-permission screen, and the connect button's label
 * is what later code reads to tell them apart. After sign-in, ImportAccountsTask authenticates and
 * makes one small Gmail listing as a probe; success opens EmailScanActivity with the email and
 * auth token and finishes, while errors may launch a recovery intent whose result comes back
 * through onActivityResult and restarts sign-in.
 */
package com.renratro.passwordvault.emailscanner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratro.android.lib.common.configuration.TypedConfiguration;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.ui.views.CustomContentLoadingProgressBar;
import com.renratro.pwm.android.sprint.R;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.Gmail;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportAccountsActivity extends BaseImportAccountsActivity {
    private Button manualLoginButton;
    private Button connectInboxButton;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;
    CustomContentLoadingProgressBar loadingView;
    private ImportAccountsTask importTask;

    private boolean contactsScreenShown;
    private boolean fromContactScreen;
    private final Logger logger = LoggerFactory.getLogger(ImportAccountsActivity.class);

    @Override
    void onSignInComplete() {
        // A task still pending or running means sign-in already led to an import, so a second one
        // is not started.
        if (importTask != null && importTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        // Stays disabled until the task fails or is cancelled, which both re-enable it.
        connectInboxButton.setEnabled(false);
        importTask = new ImportAccountsTask();
        importTask.execute();
    }

    @Override
    void onAccountsPermissionNeeded() {
        // Marks the permission screen so back returns to the import screen.
        contactsScreenShown = true;
        manualLoginButton.setVisibility(View.VISIBLE);
        connectInboxButton.setText(R.string.grant_access_to_contacts);
        titleView.setText(R.string.grant_access_to_contacts_header);
        descriptionView.setText(R.string.grant_access_to_contacts_description);
        imageView.setImageResource(R.drawable.ic_grant_account_permission);
    }


    /**
     * One listener instance serves both the manual-login and connect buttons.
     */
    protected final View.OnClickListener clickListener = new ConnectButtonListener(this);

    void onConnectInboxClicked() {
        initAccountPickerSource();
        // The label, not contactsScreenShown, decides between asking for the permission and
        // signing in.
        if (getString(R.string.grant_access_to_contacts).equals(connectInboxButton.getText())) {
            requestAccountsPermission();
        } else {
            startSignIn();
        }
    }

    void showImportScreen() {
        contactsScreenShown = false;
        manualLoginButton.setVisibility(View.INVISIBLE);
        connectInboxButton.setText(R.string.continue_text);
        titleView.setText(R.string.import_account_header);
        descriptionView.setText(R.string.import_account_description);
        imageView.setImageResource(R.drawable.ic_import_accounts_screen);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        // When opened straight onto the contact screen, a grant returns result 1001 to the caller
        // and closes instead of continuing to the import flow.
        if (fromContactScreen){
            setResult(1001);
            finish();
        } else {
            showImportScreen();
            super.onPermissionsGranted(requestCode, permissions);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1001 is the request code showError uses for the recoverable-auth intent, so an
            // accepted prompt retries sign-in.
            case 1001:
                if (resultCode == RESULT_OK) {
                    startSignIn();
                }
                break;
            case 1002:
                // A rejected 1002 result shows the Play services message; an accepted one retries
                // sign-in.
                if (resultCode != RESULT_OK) {
                    showError(getString(R.string.google_play_service_required), null);
                } else {
                    startSignIn();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the contact screen returns to the import screen, unless the activity was opened
        // for the contact screen, where it exits normally.
        if (contactsScreenShown && !fromContactScreen) {
            showImportScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either early return leaves the layout unset and every view field null, which is why
        // later code checks connectInboxButton before use.
        if (isRedirected()) {
            return;
        }

        if (!FeatureFlags.isEmailScanEnabled()){
            return;
        }

        setContentView(R.layout.activity_import_accounts_screen);

        //get exit button and assign a listener to it
        this.findViewById(R.id.button_exit).setOnClickListener((View view) -> {
            finish();
        });

        manualLoginButton = (Button) findViewById(R.id.button_login_manually);
        connectInboxButton = (Button) findViewById(R.id.button_connect_inbox);
        manualLoginButton.setOnClickListener(clickListener);
        connectInboxButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.on_boarding_title);
        descriptionView = (TextView) findViewById(R.id.on_boarding_description);
        imageView = (ImageView) findViewById(R.id.image);
        loadingView = (CustomContentLoadingProgressBar) findViewById(R.id.loading_view);
        // The view event is sent only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            AnalyticsEvent.EmailScanUpSellScreenView.create().dispatch();
        }

        String action = getIntent().getStringExtra("Action");
        // The Action extra picks the starting screen; show_contact_screen also sets
        // fromContactScreen, which changes grant and back handling.
        if ("show_contact_screen".equals(action)) {
            fromContactScreen = true;
            onAccountsPermissionNeeded();
        } else {
            showImportScreen();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (importTask != null) {
            // Cancelling with interruption makes AsyncTask run onCancelled instead of
            // onPostExecute, so no scan screen opens after destruction.
            importTask.cancel(true);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the contact screen when the saved state says the button showed the permission
        // request.
        if (connectInboxButton != null && savedInstanceState.getBoolean("grantContactScreen")){
            onAccountsPermissionNeeded();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The contact screen is saved as whether the button showed the permission label, the same
        // test onConnectInboxClicked makes.
        outState.putBoolean("grantContactScreen", connectInboxButton != null
                && getString(R.string.grant_access_to_contacts).equals(connectInboxButton.getText()));
    }

    /**
     * Builds a Gmail client on the UI thread, authenticates and probes in the background, and
     * handles the outcome back on the UI thread.
     */
    private class ImportAccountsTask extends AsyncTask<Void, Object, Void> {
        Gmail gmailClient;
        private Exception error;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Any failure, here or in the probe, is kept in error for onPostExecute rather
                // than thrown.
                accountSource.authenticate();

                String userId = "me";
                String userEmail = FeatureFlags.getUserEmail();
                // The response is discarded; only whether the call throws matters, since an
                // exception becomes error.
                gmailClient.users().messages().list(userId).setQ(userEmail).setMaxResults(1L).execute();
            } catch (Exception e) {
                error = e;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
            // Built on the UI thread before the background work, from the account source's
            // credential and the same configurable root URL the scanner uses.
            Gmail.Builder builder = new Gmail.Builder(transport, jsonFactory, accountSource.getCredential());
            builder.setApplicationName(getString(R.string.app_name));
            builder.setRootUrl(TypedConfiguration.getInstance().get("GmailRootUrl", String.class, Gmail.DEFAULT_ROOT_URL));
            gmailClient = builder.build();
            if (loadingView != null) {
                loadingView.show();
            }
        }

        @Override
        protected void onPostExecute(Void o) {
            if (loadingView != null) {
                loadingView.hide();
            }
            if (error != null) {
                showError((error));
                if (connectInboxButton != null) {
                    connectInboxButton.setEnabled(true);
                }
            } else {
                Intent emailIntent = new Intent(ImportAccountsActivity.this, EmailScanActivity.class);
                // Email and token are read before clear() and reset() run on the account source
                // below.
                emailIntent.putExtra("com.renratro.android.password.vault.activity.extra.Email", accountSource.getEmail());
                emailIntent.putExtra("com.renratro.android.password.vault.activity.extra.AuthToken", accountSource.getAuthToken());
                startActivity(emailIntent);
                accountSource.clear();
                accountSource.reset();
                finish();
            }
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            // A cancelled import clears the account source just as a failed one does.
            accountSource.clear();
            if (loadingView != null) {
                loadingView.hide();
            }
            if (connectInboxButton != null) {
                connectInboxButton.setEnabled(true);
            }
        }

        private void showError(Exception error) {
            // Nothing is shown once the activity is going away.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (error == null) {
                return;
            }
            if (error instanceof GooglePlayServicesAvailabilityIOException) {
                GooglePlayServicesAvailabilityIOException playEx =
                        (GooglePlayServicesAvailabilityIOException) error;
                int statusCode = playEx.getConnectionStatusCode();
                showPlayServicesErrorDialog(statusCode);
            } else if (error instanceof UserRecoverableAuthIOException) {
                UserRecoverableAuthIOException authEx =
                        (UserRecoverableAuthIOException) error;
                // Returns before accountSource.clear(), unlike every other branch, so the account
                // stays set for the retry started in onActivityResult.
                startActivityForResult(
                        authEx.getIntent(),
                        1001);
                return;
            } else if (error instanceof GoogleJsonResponseException) {
                GoogleJsonResponseException googleEx =
                        (GoogleJsonResponseException) error;
                String message;
                if (googleEx.getDetails() != null) {
                    try {
                        // The error details are copied into a JSONObject to read their message
                        // field; if it is missing, the JSONException branch falls back to the
                        // generic text.
                        JSONObject json =
                                new JSONObject(((GoogleJsonResponseException) error).getDetails());
                        message = json.getString("message");
                        ImportAccountsActivity.this.showError(message, null);
                    } catch (JSONException je) {
                        ImportAccountsActivity.this.showError(getString(R.string.error_title) + (TextUtils.isEmpty(error.getMessage()) ? getString(R.string.error_generic) : error.getMessage()), null);
                    }
                } else {
                    ImportAccountsActivity.this.showError(getString(R.string.error_title) + (TextUtils.isEmpty(error.getMessage()) ? getString(R.string.error_generic) : error.getMessage()), null);
                }
            } else {
                // The fallback text is the error title followed by the exception message, or the
                // generic error when that message is empty.
                ImportAccountsActivity.this.showError(getString(R.string.error_title) + (TextUtils.isEmpty(error.getMessage()) ? getString(R.string.error_generic) : error.getMessage()), null);
            }
            accountSource.clear();
        }
    }
}
