package com.renratro.stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in backend (see StubBackend): the password-manager calls of the account flows.
 * A keyphrase reset emails a code to a known account (at most MAX_RESET_REQUESTS before it locks)
 * and later checks it; the nonce call emails a sign-up code; the device-token call stores the push
 * token of the signed-in account. Codes go into the outbox of {@link Accounts}.
 */
final class AccountFlowsEndpoints
{
    static final int MAX_RESET_REQUESTS = 5;

    private static final Map<String, Integer> resetRequests = new ConcurrentHashMap<>();

    private AccountFlowsEndpoints()
    {
    }

    static void register()
    {
        String pwm = StubBackend.path("PasswordManagerServiceUrl");
        StubBackend.register(pwm + "/keyphrase/reset", AccountFlowsEndpoints::keyphraseReset);
        StubBackend.register(pwm + "/device/token", AccountFlowsEndpoints::deviceToken);
        StubBackend.register(StubBackend.path("PasswordManagerServiceNonceUrl"), AccountFlowsEndpoints::nonce);
    }

    /**
     * POST .../keyphrase/reset {"username"}: emails a reset code; POST .../keyphrase/reset/verify
     * {"code","user"}: checks it. The answer counts the requests: {attempts, maxAttempts, status}.
     */
    private static void keyphraseReset(HttpExchange exchange) throws IOException
    {
        JsonObject body = StubBackend.json(exchange, JsonObject.class);
        if (exchange.getRequestURI().getPath().endsWith("/verify"))
        {
            String user = string(body, "user");
            boolean known = user != null && Accounts.byIdentification(user) != null;
            StubBackend.send(exchange, known && Accounts.useCode(user, string(body, "code")) ? 200 : 400, "{}");
            return;
        }
        String username = string(body, "username");
        if (username == null || Accounts.byIdentification(username) == null)
        {
            StubBackend.send(exchange, 404, "{}");
            return;
        }
        int attempts = resetRequests.merge(username, 1, Integer::sum);
        JsonObject answer = new JsonObject();
        answer.addProperty("attempts", Math.min(attempts, MAX_RESET_REQUESTS));
        answer.addProperty("maxAttempts", MAX_RESET_REQUESTS);
        if (attempts > MAX_RESET_REQUESTS)
        {
            answer.addProperty("status", "LOCKED");
            StubBackend.send(exchange, 423, answer);
            return;
        }
        Accounts.sendCode(username);
        answer.addProperty("status", "SENT");
        StubBackend.send(exchange, 200, answer);
    }

    /** POST with headers email (and dt, the push token): emails a sign-up code. */
    private static void nonce(HttpExchange exchange) throws IOException
    {
        String email = exchange.getRequestHeaders().getFirst("email");
        if (email == null || !email.contains("@"))
        {
            StubBackend.send(exchange, 400, "{}");
            return;
        }
        Accounts.sendCode(email);
        StubBackend.send(exchange, 200, "{}");
    }

    /** POST {deviceId, deviceType, handshakeToken} for the signed-in account. */
    private static void deviceToken(HttpExchange exchange) throws IOException
    {
        Accounts.Account account = StubBackend.account(exchange);
        JsonObject body = StubBackend.json(exchange, JsonObject.class);
        if (account == null)
        {
            StubBackend.send(exchange, 401, "{}");
            return;
        }
        if (string(body, "handshakeToken") == null)
        {
            StubBackend.send(exchange, 400, "{}");
            return;
        }
        account.data.put("deviceToken", string(body, "handshakeToken"));
        StubBackend.send(exchange, 200, "{}");
    }

    private static String string(JsonObject parent, String name)
    {
        JsonElement child = parent == null ? null : parent.get(name);
        return child == null || child.isJsonNull() ? null : child.getAsString();
    }
}
