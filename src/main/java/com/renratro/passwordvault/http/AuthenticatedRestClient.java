/*
 * RestClient whose requests pass through a RetryingHttpClient with pin checks on, and whose
 * headers come from an auth provider chosen by resource flags. Each call adds the provider's
 * default headers. When requiresAuth is set, it also fetches a token before sending. A 401 or 403
 * response then leads to one token refresh and one resend.
 */
package com.renratro.passwordvault.http;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.ResponseHandler;
import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.common.http.rest.RequestBodyWriter;
import com.renratro.android.lib.common.http.rest.RestClient;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.pwm.android.sprint.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AuthenticatedRestClient extends RestClient {
    private final Logger log = LoggerFactory.getLogger(AuthenticatedRestClient.class);

    private BaseAuthClient authProvider;
    private boolean requiresAuth;

    public AuthenticatedRestClient(Context context, boolean requiresAuth) {
        super(context, new RetryingHttpClient(true));
        this.requiresAuth = requiresAuth;
        authProvider = createAuthProvider(context);
    }

    /**
     * Builds a new provider from the context stored under "AppContext" and clears its token; for
     * the Cognito provider clearToken() is empty, so this has no effect there.
     */
    public static void refreshAuthToken() {
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        createAuthProvider(context).clearToken();
    }

    private static BaseAuthClient createAuthProvider(Context context) {
        boolean useCognito = context.getResources().getBoolean(R.bool.UseCognito);
        boolean useMdn = context.getResources().getBoolean(R.bool.MdnAuthSupported);

        // Cognito wins when both flags are true; with neither set the plain token manager is used.
        if (useCognito) {
            return new CognitoAuthProvider(context);
        } else if (useMdn) {
            return new MdnAuthTokenManager(context);
        } else {
            return new AuthTokenManager(context);
        }
    }

    @Override
    protected <TReq, TRes> TRes execute(String method, String url, String operation, List<Header> headers, TReq bodyObject, RequestBodyWriter<TReq> writer, ResponseHandler<TRes> handler)
            throws IOException {

        // Set default headers
        if (headers == null) {
            // A list passed in by the caller is not copied, so the headers added below stay in the
            // caller's list.
            headers = new ArrayList<Header>();
        }
        authProvider.addDefaultHeaders(headers);

        // Set authentication information if required by the client
        AuthToken authToken = null;
        if (requiresAuth) {
            // A null argument asks for the current token rather than a replacement for a rejected
            // one.
            authToken = authProvider.refreshToken(null);
            authProvider.addAuthHeaders(headers, authToken);
        }

        try {
            return super.execute(method, url, operation, headers, bodyObject, writer, handler);
        } catch (HttpStatusException e) {
            // If the client requires authentication and the provided auth token is invalid, attempt to
            // fetch a new auth token and retry the operation
            if (requiresAuth && (e.getStatus() == 403 || e.getStatus() == 401)) {
                // The rejected token is handed back so the provider knows to renew it. Only one
                // resend happens: a second 401 or 403 from it propagates to the caller.
                authToken = authProvider.refreshToken(authToken);
                authProvider.addAuthHeaders(headers, authToken);
                return super.execute(method, url, operation, headers, bodyObject, writer, handler);
            }

            throw e;
        }
    }

}
