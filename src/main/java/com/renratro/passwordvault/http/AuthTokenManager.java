package com.renratro.passwordvault.http;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.common.http.rest.JsonRequestBody;
import com.renratro.android.lib.common.http.rest.JsonResponseHandler;
import com.renratro.android.lib.common.http.rest.RestClient;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.util.MdnUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches and caches one auth token. The cache and lock are static, so every instance and subclass
 * shares one token and refreshes run one at a time.
 */
public class AuthTokenManager extends BaseAuthClient
{
    private static AuthToken cachedToken = null;
    private static Object tokenLock = new Object();

    private RestClient restClient;
    String authServiceUrl;
    private Logger logger = LoggerFactory.getLogger(AuthTokenManager.class);

    public AuthTokenManager(Context context)
    {
        restClient = new RestClient(context, new RetryingHttpClient(true));
        authServiceUrl = AppConfiguration2.getInstance().getValue("AuthServiceUrl", String.class, null);
    }

    @Override
    public void addAuthHeaders(List<Header> headers, AuthToken authToken)
    {
        setHeader(headers, "AccountId", VaultSettings.accountId.get());
        setHeader(headers, "DeviceId", VaultSettings.deviceId.get());
        setHeader(headers, "Authorization", authToken.authToken);
    }

    /**
     * Unlike invalidateToken, this drops whatever token is cached, whoever holds it.
     */
    @Override
    public void clearToken() {
        synchronized (tokenLock) {
            cachedToken = null;
        }
    }

    @Override
    public AuthToken refreshToken(AuthToken badToken) throws IOException
    {
        synchronized (tokenLock) {
            // The cache is cleared only when badToken is the cached object, so a caller holding an
            // old token gets the newer one without a new request. Passing null never clears it.
            invalidateToken(badToken);

            if (cachedToken == null) {
                AuthToken authRequest = new AuthToken();
                authRequest.user = getUsername();
                authRequest.password = VaultSettings.devicePassword.get();

                // Missing credentials fail as 401 before any request, so callers handle them like
                // a rejected login.
                if (TextUtils.isEmpty(authRequest.user) || TextUtils.isEmpty(authRequest.password)) {
                    logger.debug("Cannot refresh auth token because username or password is empty.");
                    throw new HttpStatusException(401);
                }

                JsonRequestBody<AuthToken> requestBody = new JsonRequestBody<>();
                requestBody.clazz = AuthToken.class;
                JsonResponseHandler<AuthToken> responseHandler = new JsonResponseHandler<>();
                responseHandler.clazz = AuthToken.class;

                // The normal headers can not be used here, because we do not have
                // an auth token yet. Instead we just send a very minimal list of
                // headers.
                List<Header> headers = new ArrayList<>();
                addDefaultHeaders(headers);

                AuthToken authToken = (AuthToken) restClient.post(getAuthUrl(), null, headers, authRequest,
                        requestBody, responseHandler);

                // A response without a token is treated as unauthorized.
                if (authToken.authToken == null) {
                    logger.debug("Auth token request failed. Throwing HttpStatusException with status 401.");
                    throw new HttpStatusException(401);
                }

                // The token is stored only after it is present, so an IOException or an empty
                // response leaves the cache null and the next call tries again.
                cachedToken = authToken;
            }
            return cachedToken;
        }
    }

    String getAuthUrl() {
        return authServiceUrl;
    }

    /**
     * Overridden by MdnAuthTokenManager, which picks a different source before an account id
     * exists.
     */
    String getUsername() {
        return MdnUtil.format(VaultSettings.username.get());
    }

    private void invalidateToken(AuthToken badToken) {

        // Only clear the cached token if the same object was given as
        // the badToken. This will prevent the cachedToken from getting
        // cleared out if one thread recently got a new cached token
        // and is invalidating an old cached token again.
        //
        // This relies on the fact that the cached token stored as
        // a field in this class and the cached token from another
        // source will be different objects.
        if (cachedToken == null) {
            return;
        }

        if (cachedToken == badToken) {
            cachedToken = null;
        }
    }
}
