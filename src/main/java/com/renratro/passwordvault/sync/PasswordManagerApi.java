/*
 * A singleton REST client for the password-manager service, built on the authenticated client and
 * aimed at a base URL read from configuration. Logins travel as JSON lists of EncryptedLogin.
 * fetchLogins reads /logins filtered by vId, uploadLogins posts a list to the same path, and
 * uploadLogin wraps one login in a one-item list. Keyphrase reset takes two posts: a username to
 * /keyphrase/reset, then a payload to /keyphrase/reset/verify. Each IOException is converted with
 * StandardException.from and the context held by the base class.
 */
package com.renratro.passwordvault.sync;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.rest.JsonRequestBody;
import com.renratro.android.lib.common.http.rest.JsonResponseHandler;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.http.AuthenticatedRestClient;
import com.renratro.passwordvault.keyphrase.KeyPhraseResetEmailResponse;
import com.renratro.passwordvault.keyphrase.KeyPhraseResetPayload;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the password-manager service's login endpoints: the account's encrypted logins of one
 * login version, and the keyphrase reset request. Every failure comes out as a StandardException.
 */
public class PasswordManagerApi extends AuthenticatedRestClient {
    /**
     * Gson loses the element type of a generic list through erasure, so the TypeToken keeps
     * List<EncryptedLogin> for both the request body and the response parsing.
     */
    private static final Type LOGINS = new TypeToken<List<EncryptedLogin>>() {}.getType();

    private static PasswordManagerApi instance;

    /**
     * The URL is read once, when the singleton is built, so a later configuration change does not
     * reach this client.
     */
    private final String serviceUrl = AppConfiguration2.getInstance().get("PasswordManagerServiceUrl", String.class, null);

    private PasswordManagerApi(Context context) {
        super(context, true);
    }

    /**
     * The instance is created lazily under the class lock, so only one is ever made. The
     * configuration entry AppContext must be set before the first call.
     */
    public static synchronized PasswordManagerApi getInstance() {
        if (instance == null) {
            instance = new PasswordManagerApi((Context) AppConfiguration.getInstance().get("AppContext"));
        }
        return instance;
    }

    /**
     * The account's logins stored under the given login version.
     */
    public List<EncryptedLogin> fetchLogins(String loginVersion) throws StandardException {
        try {
            // The version goes into the query as vId=<version>; for example, version 3 yields
            // vId=3.
            return get(serviceUrl + "/logins", "vId=" + loginVersion, null, new JsonResponseHandler<List<EncryptedLogin>>(LOGINS));
        } catch (IOException e) {
            throw StandardException.from(context, e);
        }
    }

    public void uploadLogins(List<EncryptedLogin> logins) throws StandardException {
        try {
            // The response handler is null, so nothing from the reply is read.
            post(serviceUrl + "/logins", null, null, logins, new JsonRequestBody<List<EncryptedLogin>>(LOGINS), null);
        } catch (IOException e) {
            throw StandardException.from(context, e);
        }
    }

    public void uploadLogin(EncryptedLogin login) throws StandardException {
        // The immutable one-element list is serialized exactly like a larger batch.
        uploadLogins(Collections.singletonList(login));
    }

    public KeyPhraseResetEmailResponse requestKeyPhraseReset(String username) throws StandardException {
        Map<String, String> body = new HashMap<>();
        body.put("username", username);
        try {
            // The request body is the JSON object {"username": <username>}, serialized through the
            // raw Map type.
            return post(serviceUrl + "/keyphrase/reset", null, null, body, new JsonRequestBody<Map<String, String>>((Type) Map.class),
                    new JsonResponseHandler<KeyPhraseResetEmailResponse>(KeyPhraseResetEmailResponse.class));
        } catch (IOException e) {
            throw StandardException.from(context, e);
        }
    }

    public void verifyKeyPhraseReset(KeyPhraseResetPayload payload) throws StandardException {
        try {
            post(serviceUrl + "/keyphrase/reset/verify", null, null, payload,
                    new JsonRequestBody<KeyPhraseResetPayload>(KeyPhraseResetPayload.class), null);
        } catch (IOException e) {
            // A failure in the verify step is converted the same way as the other calls.
            throw StandardException.from(context, e);
        }
    }
}
