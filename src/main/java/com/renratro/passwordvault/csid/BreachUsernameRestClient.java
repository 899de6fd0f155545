/*
 * Asks a configured service for the status of a single username and returns the integer status
 * from its reply. The context comes from the app configuration entry "AppContext", not from a
 * parameter, and the service URL is read once at construction. The request and the response each
 * use a small wrapper type: one carries the user and the other the status.
 */
package com.renratro.passwordvault.csid;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.rest.JsonRequestBody;
import com.renratro.android.lib.common.http.rest.JsonResponseHandler;
import com.renratro.passwordvault.http.AuthenticatedRestClient;

import java.io.IOException;
import java.io.Serializable;

public class BreachUsernameRestClient extends AuthenticatedRestClient {

    private String breachUsernameServiceUrl;

    public BreachUsernameRestClient() {
        super((Context) AppConfiguration.getInstance().get("AppContext"), false);

        breachUsernameServiceUrl = AppConfiguration2.getInstance().getValue("BreachUsernameServiceUrl", String.class, null);
    }

    @SuppressWarnings("unchecked")
    int fetchUserStatus(String username) throws IOException {

        JsonRequestBody<BreachWrapper> requestEntity = new JsonRequestBody<BreachWrapper>();
        requestEntity.type = new BreachUsernameWrapperToken(this).getType();

        JsonResponseHandler<BreachResponseWrapper> responseHandler = new JsonResponseHandler<BreachResponseWrapper>();
        responseHandler.type = new BreachUsernameResponseToken(this).getType();

        BreachWrapper breachWrapper = new BreachWrapper();
        // Only the user field is set, so the request body holds just the username.
        breachWrapper.user = username;

        // The username is posted exactly as given, so any hashing or normalizing has to happen
        // before this call.
        BreachResponseWrapper breachResponseWrapper = post(breachUsernameServiceUrl + "/user-status-h", null, null, breachWrapper, requestEntity, responseHandler);

        return breachResponseWrapper.status;
    }

    static class BreachWrapper implements Serializable {
        private static final long serialVersionUID = -5708393890928379580L;
        public String user;
    }

    static class BreachResponseWrapper implements Serializable {
        private static final long serialVersionUID = -5708393890928379580L;
        public int status;
    }
}
