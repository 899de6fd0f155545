/*
 * Supplies an ID token header for outgoing requests and refreshes the token over HTTP when the
 * stored one is empty or expired. addIdTokenHeader serializes callers with a class-wide lock and a
 * cache-directory file lock, then reads the token from UnifiedAccountSetting. On expiry it calls
 * authenticate, which posts the stored account hierarchy with the refresh token and builds a
 * SessionResponse from the response headers and JSON body. A successful refresh is written back to
 * UnifiedAccountSetting and may notify a registered ContractUpdateHandler. A 401 or 403 clears the
 * token, schedules onSessionReset on the main thread and throws UnifiedAccountResetException.
 */
package com.renratro.android.lib.provisioning;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.gson.GsonFactory;

import com.renratro.android.lib.common.configuration.AppClassRegistry;
import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.common.http.rest.JsonRequestBody;
import com.renratro.android.lib.common.http.rest.RawResponseHandler;
import com.renratro.android.lib.common.http.rest.RestClient;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;
import com.renratro.android.lib.common.util.HeaderUtils;
import com.renratro.android.lib.common.util.IoUtils;
import com.renratro.android.lib.common.util.LockedFile;
import com.renratro.android.lib.common.util.NetworkTimeUtils;
import com.renratro.android.lib.common.util.UtcDateFormat;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Attach the unified authentication headers to unified network messages.
 */
public class UnifiedSessionProvider {
    private static final Logger logger = LoggerFactory.getLogger(UnifiedSessionProvider.class);

    /**
     * Used for the cache directory, the network-time check, the RestClient and the contract
     * handler callback.
     */
    protected final Context context;

    public UnifiedSessionProvider(Context context) {
        this.context = context;
    }

    /**
     * Empty hook for subclasses. SessionResetTask posts it to the main looper after a 401 or 403
     * from the refresh call, so it runs after the lock is released and the exception is thrown.
     */
    protected void onSessionReset() {
    }

    /**
     * Add a valid ID token header to the HTTP request headers. If no valid token is stored,
     * use the refresh token to obtain a new one first.
     * @param headers The headers for a request
     */
    public void addIdTokenHeader(List<Header> headers) throws IOException {
        // The class monitor serializes threads in this process, and the file lock is held across
        // the whole check-and-refresh. A caller that waited therefore reads the token the previous
        // caller stored instead of refreshing again.
        synchronized (UnifiedSessionProvider.class) {
            // Starts as null so the finally block can close it quietly even if creating or
            // acquiring it fails.
            LockedFile sessionFile = null;
            try {
                File file = new File(context.getCacheDir(), "unified_account.session");
                sessionFile = new LockedFile(file);
                sessionFile.acquire();

                String idToken = UnifiedAccountSetting.IdToken.getValue();
                long idTokenExpiration = UnifiedAccountSetting.IdTokenExpiration.getValue();

                // check for valid id token; if invalid, obtain a new one
                if (TextUtils.isEmpty(idToken) || (idTokenExpiration <= System.currentTimeMillis())) {
                    // Expiration is epoch milliseconds compared with the device clock. For
                    // example, a stored value of 1000 with a current time of 1001 triggers a
                    // refresh, and the 0 written by clearSession always does.
                    try {
                        // invalid token; need to authenticate with refresh token
                        SessionResponse session = authenticate();
                        idToken = session.idToken;
                        idTokenExpiration = session.idTokenExpiration;

                        // Applies the same test to the fresh token. An expiry already in the past,
                        // for example when the device clock runs ahead of the server, is treated
                        // as a failure and is not stored.
                        if (TextUtils.isEmpty(idToken) || idTokenExpiration <= System.currentTimeMillis()) {
                            // no valid token and no error; this should not happen (check to be safe)
                            StringBuilder msg = new StringBuilder();
                            msg.append("Session is invalid or has expired.");

                            // Appends the hint only when automatic network time is off on the
                            // device.
                            if (!NetworkTimeUtils.isAutomaticNetworkTimeEnabled(context)) {
                                msg.append(" Possible reason: Automatic-Network-Time has been disabled.")
                                        .append(" The current device time might be manually set.");
                            }

                            // Thrown inside the inner try, so the outer catch clears the stored
                            // token and rethrows this exception unchanged.
                            throw new IllegalStateException(msg.toString());
                        } else {
                            // success - did not get an error response and got a new token; update stored settings
                            UnifiedAccountSetting.IdToken.setValue(session.idToken);
                            // All four values are replaced together, so the next refresh sends the
                            // new refresh token.
                            UnifiedAccountSetting.IdTokenExpiration.setValue(session.idTokenExpiration);
                            UnifiedAccountSetting.RefreshToken.setValue(session.refreshToken);
                            UnifiedAccountSetting.RefreshTokenExpiration.setValue(session.refreshTokenExpiration);
                            // The account ID is updated only when the JSON body carried an account
                            // object.
                            if (session.account != null) {
                                UnifiedAccountSetting.AccountId.setValue(session.account.accountId);
                            }

                            // Contract handler failures are logged and swallowed, so a successful
                            // refresh still adds the header.
                            try {
                                handleContractUpdate(session);
                            } catch (Exception e) {
                                logger.error("Unable to handle contract update", e);
                            }
                        }
                    } catch (Exception e) {
                        // reset token values
                        UnifiedAccountSetting.IdToken.setValue(null);
                        // Clearing the token makes the next call attempt a refresh again.
                        UnifiedAccountSetting.IdTokenExpiration.setValue(0L);

                        if (e instanceof HttpStatusException) {
                            HttpStatusException exception = (HttpStatusException)e;
                            int status = exception.getStatus();
                            // The body is a SessionResponse because authenticate rethrows HTTP
                            // errors with the parsed body attached.
                            SessionResponse session = (SessionResponse)exception.getBody();

                            if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                                // invalidate prior session
                                new Handler(Looper.getMainLooper()).post(new SessionResetTask(this));
                                throw new UnifiedAccountResetException(status, session);
                            }
                        }

                        // Any other failure, including IOException and the IllegalStateException
                        // above, propagates with the token already cleared.
                        throw e;
                    }
                }

                // idToken is now either the unexpired stored token or the freshly refreshed one.
                HeaderUtils.addHeader(headers, new BasicHeader("X-Renratro-IdToken", idToken));
            } finally {
                // Releases the file lock on every path, including thrown exceptions.
                IoUtils.closeQuietly(sessionFile);
            }
        }
    }

    /**
     * Clears only the ID token and keeps the refresh token, so the next addIdTokenHeader call
     * refreshes using it.
     */
    public void clearSession() throws IOException {
        UnifiedAccountSetting.IdToken.setValue(null);
        UnifiedAccountSetting.IdTokenExpiration.setValue(0L);
    }

    /**
     * Authenticate a refresh token for an ID token using the configured refresh URL.
     */
    private SessionResponse authenticate() throws IOException {
        List<Header> headers = new ArrayList<Header>();
        // Values come from AppConfiguration2 with a null default, so an unset key yields a header
        // with a null value.
        headers.add(new BasicHeader("X-Renratro-ApiKey", AppConfiguration2.getInstance().get("UnifiedApiKey", String.class, null)));
        headers.add(new BasicHeader("X-Renratro-CarrierId", AppConfiguration2.getInstance().get("UnifiedCarrierId", String.class, null)));
        headers.add(new BasicHeader("X-Renratro-AppName", AppConfiguration2.getInstance().get("UnifiedAppName", String.class, null)));
        headers.add(new BasicHeader("X-Renratro-RefreshToken", UnifiedAccountSetting.RefreshToken.getValue()));

        // Builds the nested account, customer, asset and application chain from stored IDs. Gson
        // serializes it as nested JSON objects.
        Application application = new Application();
        application.applicationId = UnifiedAccountSetting.ApplicationId.getValue();

        Asset asset = new Asset();
        asset.assetId = UnifiedAccountSetting.AssetId.getValue();
        asset.application = application;

        Customer customer = new Customer();
        customer.customerId = UnifiedAccountSetting.CustomerId.getValue();
        customer.asset = asset;

        Account account = new Account();
        account.accountId = UnifiedAccountSetting.AccountId.getValue();
        account.customer = customer;

        AuthenticateRequest request = new AuthenticateRequest();
        request.account = account;

        JsonRequestBody<AuthenticateRequest> requestBody = new JsonRequestBody<AuthenticateRequest>();
        // Gives the request body a Gson instance from the shared factory and the request class to
        // serialize.
        requestBody.gson = GsonFactory.createGsonBuilder().create();
        requestBody.clazz = AuthenticateRequest.class;

        // Null when no refresh URL has been configured.
        String uri = AppConfiguration2.getInstance().get("UnifiedAuthenticateRefreshUrl", String.class, null);
        RawResponseHandler responseHandler = new RawResponseHandler();
        // Blocking retries with a 5000 ms base delay and a 0.25 randomization factor.
        responseHandler.retryStrategy = new HttpRetryStrategy.Builder()
                .setBlockingRetry(true)
                .setBlockingRetryDelay(5000L)
                .setRandomizationFactor(0.25)
                .build();

        try {
            RawResponseHandler.RawResponse response = new RestClient(context).post(uri, null, headers, request, requestBody, responseHandler);
            UtcDateFormat dateFormat = new UtcDateFormat();

            // Both tokens and their expiries are read from response headers. The expiry date
            // strings are parsed as UTC and converted to epoch milliseconds.
            String idToken = HeaderUtils.getHeader(response.headers, "X-Renratro-IdToken");
            long idTokenExpires = dateFormat.parse(HeaderUtils.getHeader(response.headers, "X-Renratro-IdTokenExpires")).getTime();
            String refreshToken = HeaderUtils.getHeader(response.headers, "X-Renratro-RefreshToken");
            long refreshTokenExpires = dateFormat.parse(HeaderUtils.getHeader(response.headers, "X-Renratro-RefreshTokenExpires")).getTime();

            // The body supplies only the account, contract and errors. The token fields are then
            // overwritten from the headers.
            SessionResponse session = parseResponse(response);
            session.idToken = idToken;
            session.idTokenExpiration = idTokenExpires;
            session.refreshToken = refreshToken;
            session.refreshTokenExpiration = refreshTokenExpires;

            return session;
        } catch (HttpStatusException e) {
            // On an HTTP error the raw body is parsed into a SessionResponse and rethrown with the
            // same status, which is what addIdTokenHeader casts at its catch.
            RawResponseHandler.RawResponse response = (RawResponseHandler.RawResponse)e.getBody();
            SessionResponse session = parseResponse(response);
            throw new HttpStatusException(response.status, session);
        }
    }

    /**
     * Handle a contract update
     */
    private void handleContractUpdate(SessionResponse session) {
        // Returns silently when the account or contract is missing, no handler is registered, or
        // updatedTime is empty.
        if (session.account == null) return;
        if (session.account.contract == null) return;

        // The handler is looked up by name in AppClassRegistry and cast to ContractUpdateHandler.
        ContractUpdateHandler contractUpdateHandler = (ContractUpdateHandler) AppClassRegistry.getInstance().get("UnifiedAccountContractHandler");
        if (contractUpdateHandler == null) return;

        if (!TextUtils.isEmpty(session.account.contract.updatedTime)) {
            contractUpdateHandler.onContractUpdated(context, session.account.contract.updatedTime);
        }
    }

    /**
     * Parse the response from the authenticate request.
     */
    private SessionResponse parseResponse(RawResponseHandler.RawResponse response) {
        // Decodes the body bytes with the platform default charset before Gson parses it.
        String body = new String(response.body);
        return GsonFactory.createGsonBuilder().create().fromJson(body, SessionResponse.class);
    }

    /**
     * These private classes mirror the JSON request shape, and Gson uses their field names as
     * keys.
     */
    private static final class AuthenticateRequest implements Serializable {
        private static final long serialVersionUID = -3435378661709073076L;

        public Account account;
    }

    private static class Account implements Serializable {
        private static final long serialVersionUID = 2403189159850672078L;

        public String accountId;
        public Customer customer;
    }

    private static class Customer implements Serializable {
        private static final long serialVersionUID = 5386651616656890582L;

        public String customerId;
        public Asset asset;
    }

    private static class Asset implements Serializable {
        private static final long serialVersionUID = -2247200104530752802L;

        public String assetId;
        public Application application;
    }

    private static class Application implements Serializable {
        private static final long serialVersionUID = -6501355566423705989L;

        public String applicationId;
    }

    /**
     * authenticate fills the token fields from headers, while Gson fills account and errors from
     * the JSON body.
     */
    public static final class SessionResponse implements Serializable {
        private static final long serialVersionUID = -3574090806947028861L;

        public String idToken;
        public long idTokenExpiration;
        public String refreshToken;
        public long refreshTokenExpiration;
        public Account account;
        public UnifiedRestClient.Error[] errors;

        /**
         * Distinct from the outer request Account and carries only the ID and the contract.
         */
        private static class Account implements Serializable {
            private static final long serialVersionUID = -130566357199013294L;

            public String accountId;
            public Contract contract;
        }

        private static final class Contract implements Serializable {
            private static final long serialVersionUID = -3312047013260803937L;

            public String updatedTime;
        }
    }
}
