/*
 * Auth provider that keeps its token and expiry in VaultSettings and refreshes them through a
 * UnifiedSessionProvider. refreshToken() renews when the caller passes a rejected token or the
 * stored expiry has passed, and always answers with the stored id token. addAuthHeaders() turns
 * that token plus the stored account, device and application ids into request headers.
 */
package com.renratro.passwordvault.http;

import android.content.Context;

import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.android.lib.provisioning.UnifiedSessionProvider;
import com.renratro.passwordvault.VaultSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CognitoAuthProvider extends BaseAuthClient {
    private Logger log = LoggerFactory.getLogger(CognitoAuthProvider.class);

    private UnifiedSessionProvider sessionProvider;

    public CognitoAuthProvider(Context context) {
        this.sessionProvider = new UnifiedSessionProvider(context.getApplicationContext());
    }

    @Override
    public AuthToken refreshToken(AuthToken authToken) throws IOException {
        // Example: a stored expiry of 1000 with a clock at 1500 triggers a refresh, as does any
        // non-null token even when the expiry lies in the future.
        if (authToken != null || VaultSettings.idTokenExpiration.get() <= System.currentTimeMillis()) {
            try {
                sessionProvider.clearSession();
                // The header list is discarded; the call is made for its effect on the unified
                // account values copied below.
                sessionProvider.addIdTokenHeader(new ArrayList<Header>());

                // refresh tokens from unified account
                VaultSettings.idToken.set((String) UnifiedAccountSetting.IdToken.getValue());
                VaultSettings.idTokenExpiration.set((Long) UnifiedAccountSetting.IdTokenExpiration.getValue());
                VaultSettings.refreshToken.set((String) UnifiedAccountSetting.RefreshToken.getValue());
                VaultSettings.refreshTokenExpiration.set((Long) UnifiedAccountSetting.RefreshTokenExpiration.getValue());

            } catch (Exception e) {
                // A failed refresh is only logged, so the method still returns whatever id token
                // was stored before.
                log.error("Cognito token refresh failed.", e);
            }
        }
        AuthToken token = new AuthToken();
        token.authToken = VaultSettings.idToken.get();
        return token;
    }

    @Override
    public void addAuthHeaders(List<Header> headers, AuthToken authToken) {
        setHeader(headers, "AccountId", VaultSettings.accountId.get());
        setHeader(headers, "DeviceId", VaultSettings.deviceId.get());
        setHeader(headers, "Authorization", authToken.authToken);
        setHeader(headers, "UseCognito", "true");
        setHeader(headers, "ApplicationId", VaultSettings.applicationId.get());
    }

    @Override
    public void clearToken() {
    }
}
