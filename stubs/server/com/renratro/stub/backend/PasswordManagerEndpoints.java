package com.renratro.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in backend (see StubBackend): the password-manager service, which keeps each
 * account's current login version and its encrypted logins as they are sent and returns them;
 * and a plain stand-in for the subscription (billing) service, which answers unpaid ("free"). Cloud
 * backup belongs to the paid plan: while unpaid, the login-version endpoint answers 406 (with the
 * version as its body), which the app reads as the free plan. Only test code calls
 * {@link #setPaid(boolean)}.
 */
public final class PasswordManagerEndpoints
{
    private static volatile boolean paid;
    private static final Map<String, JsonObject> subscribers = new ConcurrentHashMap<>();

    private PasswordManagerEndpoints()
    {
    }

    /** For tests only: the plan every subscriber has from now on. */
    public static void setPaid(boolean value)
    {
        paid = value;
    }

    static void register()
    {
        String base = StubBackend.path("PasswordManagerServiceUrl");
        StubBackend.register(base + "/loginversions/current", PasswordManagerEndpoints::loginVersion);
        StubBackend.register(base + "/logins", PasswordManagerEndpoints::logins);
        StubBackend.register(StubBackend.path("SubscriptionServiceUrl") + "/", PasswordManagerEndpoints::subscription);
    }

    /** GET answers the stored version ("1.0" before any was stored); PUT stores the body. 406 while unpaid. */
    private static void loginVersion(HttpExchange exchange) throws IOException
    {
        Accounts.Account account = signedInAccount(exchange);
        if (account == null) return;
        if ("PUT".equals(exchange.getRequestMethod()))
        {
            account.data.put("pwm.loginVersion", StubBackend.body(exchange).trim());
        }
        StubBackend.send(exchange, paid ? 200 : 406, (String) account.data.getOrDefault("pwm.loginVersion", "1.0"));
    }

    /** GET ?vId=... answers the logins of that version; POST stores each login of the list by its lId. */
    private static void logins(HttpExchange exchange) throws IOException
    {
        Accounts.Account account = signedInAccount(exchange);
        if (account == null) return;
        @SuppressWarnings("unchecked")
        Map<String, JsonObject> stored = (Map<String, JsonObject>) account.data.computeIfAbsent("pwm.logins", k -> new ConcurrentHashMap<String, JsonObject>());
        if ("POST".equals(exchange.getRequestMethod()))
        {
            JsonArray sent = StubBackend.json(exchange, JsonArray.class);
            for (JsonElement element : sent)
            {
                JsonObject login = element.getAsJsonObject();
                login.remove("synced");
                stored.put(login.get("lId").getAsString(), login);
            }
            StubBackend.send(exchange, 200, "{}");
            return;
        }
        String query = String.valueOf(exchange.getRequestURI().getRawQuery());
        String version = query.startsWith("vId=") ? java.net.URLDecoder.decode(query.substring(4), "UTF-8") : null;
        JsonArray answer = new JsonArray();
        for (JsonObject login : stored.values())
        {
            if (login.has("vId") && login.get("vId").getAsString().equals(version))
            {
                answer.add(login);
            }
        }
        StubBackend.send(exchange, 200, answer.toString());
    }

    /** GET {mdn}: the subscriber's plan in the subscriptionType header, with its device ids. */
    private static void subscription(HttpExchange exchange) throws IOException
    {
        String mdn = exchange.getRequestHeaders().getFirst("mdn");
        if (mdn == null)
        {
            StubBackend.send(exchange, 400, "{}");
            return;
        }
        JsonObject subscriber = subscribers.computeIfAbsent(mdn, k -> {
            JsonObject created = new JsonObject();
            created.addProperty("verified", true);
            created.addProperty("deviceId", UUID.randomUUID().toString());
            created.addProperty("devicePasswordGuid", UUID.randomUUID().toString());
            return created;
        });
        String plan = paid ? "premium" : "free";
        JsonObject answer = subscriber.deepCopy();
        answer.addProperty("subscription", plan);
        exchange.getResponseHeaders().set("subscriptionType", plan);
        StubBackend.send(exchange, 200, answer);
    }

    /** The signed-in account, or null after answering 401 (no account). */
    private static Accounts.Account signedInAccount(HttpExchange exchange) throws IOException
    {
        Accounts.Account account = StubBackend.account(exchange);
        if (account == null)
        {
            StubBackend.send(exchange, 401, "{}");
        }
        return account;
    }
}
