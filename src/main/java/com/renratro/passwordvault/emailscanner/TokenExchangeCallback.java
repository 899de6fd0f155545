package com.renratro.passwordvault.emailscanner;

import com.google.api.client.googleapis.auth.oauth2.a_2;

import net.openid.appauth.AuthorizationException;

class TokenExchangeCallback implements net.openid.appauth.j.b_2 {

    final AppAuthAccountSource owner;
    final net.openid.appauth.e authService;

    TokenExchangeCallback(final AppAuthAccountSource owner, final net.openid.appauth.e authService) {
        this.owner = owner;
        this.authService = authService;
    }

    @Override
    public void a(final net.openid.appauth.t resp, final AuthorizationException ex) {
        owner.log.debug("TokenResponse: ", resp);
        owner.log.debug("Token Exchange failed", ex, new Object[0]);
        if (ex != null) {
            owner.log.debug("Token Exchange failed", ex, new Object[0]);
            if (owner.callback != null) {
                owner.callback.onSignInError(ex);
            }

        } else if (resp != null) {
            authService.a(resp, ex);
            // The credential is replaced before onSignedIn, so the callback already sees it.
            owner.credential =
                    new a_2().a(resp.d);

            if (owner.callback != null) {
                owner.callback.onSignedIn();
            }
        }
    }
}
