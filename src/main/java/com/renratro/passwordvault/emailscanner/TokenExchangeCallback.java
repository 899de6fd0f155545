/*
 * Finishes the AppAuth code exchange for an AppAuthAccountSource. On an exception it reports to
 * the owner's sign-in callback. On a response it updates the auth state, stores the new access
 * token as the owner's credential and reports success. The field named authService holds an
 * AuthState.
 */
package com.renratro.passwordvault.emailscanner;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

class TokenExchangeCallback implements AuthorizationService.TokenResponseCallback {

    final AppAuthAccountSource owner;
    final AuthState authService;

    TokenExchangeCallback(final AppAuthAccountSource owner, final AuthState authService) {
        this.owner = owner;
        this.authService = authService;
    }

    @Override
    public void onTokenRequestCompleted(final TokenResponse resp, final AuthorizationException ex) {
        owner.log.debug("TokenResponse: ", resp);
        owner.log.debug("Token Exchange failed", ex, new Object[0]);
        // If both arguments are null, neither branch runs and no callback is made.
        if (ex != null) {
            owner.log.debug("Token Exchange failed", ex, new Object[0]);
            if (owner.callback != null) {
                owner.callback.onSignInError(ex);
            }

        } else if (resp != null) {
            authService.update(resp, ex);
            // The credential is replaced before onSignedIn, so onSignInComplete already sees
            // isSignedIn as true.
            owner.credential =
                    new GoogleCredential().setAccessToken(resp.accessToken);

            if (owner.callback != null) {
                owner.callback.onSignedIn();
            }
        }
    }
}
