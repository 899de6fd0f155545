package com.renratro.passwordvault.pushnotification;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The JSON content of a push message: its type (EMAIL_VERIFICATION, ACCOUNT_SETUP_LOGOUT,
 * NONCE_TOKEN_VERIFICATION, LOGIN_ALERT, ...), subtype, the token it carries and the text shown.
 */
public class PushPayload {
    public String type;
    public String subtype;
    public String token;
    public String title;
    public String body;

    /**
     * Returns null when the content is empty or is not a JSON object.
     */
    public static PushPayload parse(String content, Gson gson) {
        if (content == null) {
            return null;
        }
        try {
            return (gson != null ? gson : new Gson()).fromJson(content, PushPayload.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
