/*
 * Fetches the breach service's client keys with an authenticated GET to the configured
 * BreachServiceUrl plus "/client-key". It parses the JSON into KeyWrapper, stores key as the HMAC
 * and dataKey as the public key in VaultSettings, and returns the HMAC key. The base URL is read
 * from AppConfiguration2 when each client is constructed.
 */
package com.renratro.passwordvault.csid;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.rest.JsonResponseHandler;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.http.AuthenticatedRestClient;

import java.io.IOException;
import java.io.Serializable;

public class ClientKeysRestClient extends AuthenticatedRestClient {
    private String breachServiceUrl;

    static class KeyWrapper implements Serializable {
        private static final long serialVersionUID = 2122027853880185908L;
        public String key;
        public String dataKey;
    }

    public ClientKeysRestClient(Context context) {
        super(context, false);

        AppConfiguration2 config = AppConfiguration2.getInstance();
        breachServiceUrl = config.getValue("BreachServiceUrl", String.class, null);
    }

    public String fetchClientKey() throws IOException {
        JsonResponseHandler<KeyWrapper> responseHandler = new JsonResponseHandler<>();
        // KeyWrapperToken supplies the generic type the handler parses the body into.
        responseHandler.type = new KeyWrapperToken(this).getType();
        KeyWrapper response = get(breachServiceUrl + "/client-key", null, null, responseHandler);
        VaultSettings.hmac.set(response.key);
        VaultSettings.pubKey.set(response.dataKey);
        return response.key;
    }
}
