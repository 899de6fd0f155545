/*
 * Signs in to a Google account with an OAuth authorization-code flow run by the AppAuth library,
 * and keeps the access token in a GoogleCredential. signIn opens the authorization with pending
 * intents that reopen ImportAccountsActivity. When that intent comes back, handleIntent passes it
 * to handleAuthResponse, which starts a token exchange through TokenExchangeCallback. That
 * callback writes the package-visible credential field and reports through SignInCallback.
 * loadProfile then uses the token to fetch the account email. The AuthorizationService made in the
 * constructor is released by dispose.
 */
package com.renratro.passwordvault.emailscanner;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.pwm.android.sprint.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;

import org.json.JSONObject;

class AppAuthAccountSource implements EmailAccountProvider {

    /**
     * Reports how the token exchange ended: TokenExchangeCallback calls onSignedIn after storing
     * the credential, and onSignInError when the exchange returns an exception.
     */
    interface SignInCallback {

        void onSignedIn();

        void onSignInError(final Exception e);
    }

    /**
     * Package-visible so that TokenExchangeCallback can log through its owner.
     */
    final Logger log = LoggerFactory.getLogger(AppAuthAccountSource.class);
    private final AuthorizationRequest authRequest;
    private Context context;
    private String accountEmail;
    private final AuthorizationService authService;
    /**
     * Set by the three-argument constructor, possibly with a null or empty token, and replaced by
     * TokenExchangeCallback after a successful exchange; isSignedIn checks the token, not only the
     * object.
     */
    GoogleCredential credential;

    final SignInCallback callback;

    /**
     * Builds the one authorization request that every signIn reuses: code response type, client id
     * from resources, and a redirect URI made by joining the scheme and path resources.
     */
    private AppAuthAccountSource(final Context context, final SignInCallback callback) {
        this.context = context;
        this.callback = callback;

        AuthorizationServiceConfiguration googleServiceConfig = new AuthorizationServiceConfiguration(
                Uri.parse("https://accounts.google.com/o/oauth2/v2/auth"),
                Uri.parse("https://www.googleapis.com/oauth2/v4/token"));

        String clientKey = context.getString(R.string.ClientId);
        final AuthorizationRequest.Builder requestBuilder =
                new AuthorizationRequest.Builder(
                        googleServiceConfig,
                        clientKey,
                        "code",
                        Uri.parse(context.getString(R.string.RedirectUrlScheme) + context.getString(R.string.RedirectUrlUri)));
        // Requests read-only mail access plus the email scope.
        requestBuilder.setScopes("https://www.googleapis.com/auth/gmail.readonly", "email");
        authRequest = requestBuilder.build();
        // The service holds resources until dispose releases them.
        authService = new AuthorizationService(this.context);

    }

    @Override
    public boolean isSignedIn() {
        // A token that is null or empty counts as signed out, as after signOut or when the
        // activity had no token extra.
        return credential != null && !TextUtils.isEmpty(credential.getAccessToken());
    }

    @Override
    public void dispose() {

        if (authService != null) {
            authService.dispose();
        }
    }

    @Override
    public String getAccountName() {
        return accountEmail;
    }

    @Override
    public void signIn() {
        // Success and cancel both reopen ImportAccountsActivity; which one happened is only known
        // from what handleAuthResponse finds in the returned intent.
        final PendingIntent completedIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, ImportAccountsActivity.class), 0);
        final PendingIntent canceledIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, ImportAccountsActivity.class), 0);
        authService.performAuthorizationRequest(authRequest, completedIntent, canceledIntent);
    }

    @Override
    public void loadProfile() throws Exception {
        HttpURLConnection conn = null;
        try {
            // The profile URL resource is a format string filled with the access token.
            final URL url = new URL(context.getString(R.string.ProfileUrl,
                    credential.getAccessToken()));
            conn = (HttpURLConnection) url.openConnection();
            conn.setAllowUserInteraction(false);
            conn.connect();

            final int responseCode = conn.getResponseCode();
            // Any other status returns normally and leaves the account name unchanged; only
            // connection, read and JSON errors propagate as exceptions.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                final BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String nextLine;
                while ((nextLine = reader.readLine()) != null) {
                    sb.append(nextLine);
                    sb.append("\n");
                }

                // optString yields an empty string when the field is missing, so the account name
                // may become empty rather than null.
                final JSONObject jo = new JSONObject(sb.toString());
                setAccountName(jo.optString("email"));
            }
        } finally {
            // Runs on every path, including exceptions thrown while reading or parsing.
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    @Override
    public void signOut() {
        accountEmail = null;
        // Clears the token in place rather than dropping the credential, so isSignedIn turns false
        // while getCredential still returns the same object.
        credential.setAccessToken(null);
    }

    @Override
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // This flow comes back through an intent handled by handleIntent, not through
        // onActivityResult, so the activity's account-selected step never fires for it.
        return false;
    }

    @Override
    public GoogleCredential getCredential() {
        return credential;
    }

    @Override
    public void setAccountName(final String accountName) {
        this.accountEmail = accountName;
    }

    private void handleAuthResponse(final Intent intent) {

        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException ex = AuthorizationException.fromIntent(intent);

        // An intent with extras but neither a response nor an error carries no authorization
        // result and is ignored.
        if (response == null && ex == null) {

            return;
        } else {

            // With only an exception present, the state is created but no exchange starts and the
            // callback is not told.
            AuthState authState = new AuthState(response, ex);
            if (response != null) {
                authService.performTokenRequest(response.createTokenExchangeRequest(),
                        new TokenExchangeCallback(this, authState));
            }
        }
    }

    @Override
    public String getAuthToken() {
        return credential.getAccessToken();
    }

    @Override
    public void handleIntent(final Intent intent) {
        // Intents without extras cannot hold an authorization result, so they are skipped before
        // parsing.
        if (intent != null && intent.getExtras() != null) {
            handleAuthResponse(intent);
        }
    }


    /**
     * The only constructor callers can reach. The token comes from the activity's intent extra and
     * may be null, which leaves the source signed out until an exchange succeeds.
     */
    AppAuthAccountSource(final Context context, final SignInCallback callback, final String authToken) {
        this(context, callback);
        credential = new GoogleCredential().setAccessToken(authToken);

    }
}
