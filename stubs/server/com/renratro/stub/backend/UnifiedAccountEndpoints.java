package com.renratro.stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Part of the stand-in backend (see StubBackend): a plain stand-in for the unified account
 * sign-in service. It keeps accounts, issues id and refresh tokens with expiry headers, sends
 * codes into the outbox of {@link Accounts} and checks them. Error codes are the ones the app
 * maps (51004 phone code invalid, 51033 email code invalid, 51008 login invalid, 51015 username
 * exists).
 */
final class UnifiedAccountEndpoints
{
    private UnifiedAccountEndpoints()
    {
    }

    static void register()
    {
        StubBackend.register(StubBackend.path("UnifiedAuthenticateUrl"), UnifiedAccountEndpoints::authenticate);
        StubBackend.register(StubBackend.path("UnifiedAuthenticateRefreshUrl"), UnifiedAccountEndpoints::refresh);
        StubBackend.register(StubBackend.path("UnifiedApplicationUpdateUrl"), UnifiedAccountEndpoints::updateApplication);
        StubBackend.register(StubBackend.path("UnifiedEmailVerificationUrl"), UnifiedAccountEndpoints::emailVerification);
    }

    /** POST by X-Renratro-RequestType, and PUT for single sign-on with an id token. */
    private static void authenticate(HttpExchange exchange) throws IOException
    {
        JsonObject account = object(StubBackend.json(exchange, JsonObject.class), "account");
        JsonObject customer = object(account, "customer");
        JsonObject asset = object(customer, "asset");
        String identification = string(customer, "identification");
        String phone = string(asset, "phoneNumber");
        String type = exchange.getRequestHeaders().getFirst("X-Renratro-RequestType");

        if ("PUT".equals(exchange.getRequestMethod()))
        {
            Accounts.Account known = StubBackend.account(exchange);
            if (known == null)
            {
                error(exchange, 401, 51008, "Id token missing or expired");
                return;
            }
            StubBackend.send(exchange, 200, accountBody(known, asset, false));
            return;
        }

        Accounts.Account known = Accounts.byIdentification(identification);
        switch (String.valueOf(type))
        {
            case "EMAIL":
                if (known == null || !known.password.equals(string(customer, "password")))
                {
                    error(exchange, 401, 51008, "Invalid username or password");
                    return;
                }
                signedIn(exchange, known, asset, false);
                return;
            case "MDN_OTP":
                if (phone == null)
                {
                    error(exchange, 400, 51004, "Phone number missing");
                    return;
                }
                Accounts.sendCode(phone);
                StubBackend.send(exchange, 200, "{}");
                return;
            case "MDN_OTP_VALIDATE":
                if (!Accounts.useCode(phone, param(asset, "OTPCode")))
                {
                    error(exchange, 400, 51004, "Invalid phone code");
                    return;
                }
                Accounts.Account created = Accounts.create(identification, string(customer, "password"), phone);
                if (created == null)
                {
                    error(exchange, 409, 51015, "Username exists");
                    return;
                }
                Accounts.sendCode(identification);
                signedIn(exchange, created, asset, true);
                return;
            case "CHANGE_PASSWORD_OTP_VALIDATE":
                if (known == null || !Accounts.useCode(identification, param(customer, "EmailCode")))
                {
                    error(exchange, 400, 51033, "Invalid email code");
                    return;
                }
                known.password = string(customer, "password");
                signedIn(exchange, known, asset, false);
                return;
            case "FORGOT_USERNAME":
                if (known == null)
                {
                    error(exchange, 404, 51010, "Unknown username");
                    return;
                }
                Accounts.sendCode(identification);
                StubBackend.send(exchange, 200, accountBody(known, asset, false));
                return;
            case "FORGOT_USERNAME_OTP_VALIDATE":
                Object code = param(customer, "EmailCode");
                if (known == null || (code != null && !Accounts.useCode(identification, code)))
                {
                    error(exchange, 400, 51033, "Invalid email code");
                    return;
                }
                StubBackend.send(exchange, 200, accountBody(known, asset, false));
                return;
            default:
                error(exchange, 400, 0, "Unknown request type " + type);
        }
    }

    /** POST with X-Renratro-RefreshToken: new tokens in the headers, the account in the body. */
    private static void refresh(HttpExchange exchange) throws IOException
    {
        Accounts.Account known = Accounts.byRefreshToken(exchange.getRequestHeaders().getFirst("X-Renratro-RefreshToken"));
        if (known == null)
        {
            error(exchange, 401, 51008, "Refresh token invalid or expired");
            return;
        }
        tokenHeaders(exchange, known);
        JsonObject account = new JsonObject();
        account.addProperty("accountId", known.accountId);
        account.add("contract", contract());
        JsonObject body = new JsonObject();
        body.add("account", account);
        StubBackend.send(exchange, 200, body);
    }

    /** PATCH .../applications/{applicationId} with {"application": {...}}, for the id token's account. */
    private static void updateApplication(HttpExchange exchange) throws IOException
    {
        Accounts.Account known = StubBackend.account(exchange);
        String applicationId = lastSegment(exchange);
        if (known == null)
        {
            error(exchange, 401, 51008, "Id token missing or expired");
            return;
        }
        if (!known.applications.containsKey(applicationId))
        {
            error(exchange, 404, 0, "Unknown application " + applicationId);
            return;
        }
        JsonObject application = object(StubBackend.json(exchange, JsonObject.class), "application");
        known.applications.put(applicationId, String.valueOf(string(application, "version")));
        application.addProperty("applicationId", applicationId);
        JsonObject body = new JsonObject();
        body.add("application", application);
        StubBackend.send(exchange, 200, body);
    }

    /**
     * GET .../{customerId}: whether the email is verified; POST .../{customerId} with {"code"}:
     * verifies it with the code sent at sign-up.
     */
    private static void emailVerification(HttpExchange exchange) throws IOException
    {
        Accounts.Account known = StubBackend.account(exchange);
        if (known == null || !known.customerId.equals(lastSegment(exchange)))
        {
            error(exchange, 401, 51008, "Id token missing, expired or of another customer");
            return;
        }
        if ("POST".equals(exchange.getRequestMethod()))
        {
            if (!Accounts.useCode(known.identification, string(StubBackend.json(exchange, JsonObject.class), "code")))
            {
                error(exchange, 400, 51033, "Invalid email code");
                return;
            }
            known.emailVerified = true;
        }
        JsonObject body = new JsonObject();
        body.addProperty("verified", known.emailVerified);
        StubBackend.send(exchange, 200, body);
    }

    private static void signedIn(HttpExchange exchange, Accounts.Account account, JsonObject asset, boolean created)
            throws IOException
    {
        JsonObject body = accountBody(account, asset, created);
        tokenHeaders(exchange, account);
        StubBackend.send(exchange, 200, body);
    }

    /** The account → customer → asset → application answer; unknown asset and application ids get new ones. */
    private static JsonObject accountBody(Accounts.Account account, JsonObject requestAsset, boolean created)
    {
        JsonObject requestApplication = object(requestAsset, "application");
        String applicationId = string(requestApplication, "applicationId");
        boolean newApplication = applicationId == null || !account.applications.containsKey(applicationId);
        if (newApplication)
        {
            applicationId = UUID.randomUUID().toString();
            account.applications.put(applicationId, String.valueOf(string(requestApplication, "version")));
        }
        String assetId = string(requestAsset, "assetId");

        JsonObject application = new JsonObject();
        application.addProperty("applicationId", applicationId);
        application.addProperty("newApplication", newApplication);
        JsonObject asset = new JsonObject();
        asset.addProperty("assetId", assetId == null ? UUID.randomUUID().toString() : assetId);
        asset.addProperty("newAsset", assetId == null);
        asset.addProperty("universalId", account.reportingId);
        asset.add("application", application);
        JsonObject customer = new JsonObject();
        customer.addProperty("customerId", account.customerId);
        customer.addProperty("newCustomer", created);
        customer.add("asset", asset);
        JsonObject result = new JsonObject();
        result.addProperty("accountId", account.accountId);
        result.addProperty("newAccount", created);
        result.add("contract", contract());
        result.add("customer", customer);
        JsonObject body = new JsonObject();
        body.add("account", result);
        return body;
    }

    private static JsonObject contract()
    {
        JsonObject contract = new JsonObject();
        contract.addProperty("type", "FREE");
        return contract;
    }

    private static void tokenHeaders(HttpExchange exchange, Accounts.Account account)
    {
        Accounts.Token idToken = Accounts.issueIdToken(account);
        Accounts.Token refreshToken = Accounts.issueRefreshToken(account);
        exchange.getResponseHeaders().set("X-Renratro-IdToken", idToken.value);
        exchange.getResponseHeaders().set("X-Renratro-IdTokenExpires", utc(idToken.expires));
        exchange.getResponseHeaders().set("X-Renratro-RefreshToken", refreshToken.value);
        exchange.getResponseHeaders().set("X-Renratro-RefreshTokenExpires", utc(refreshToken.expires));
    }

    /** A UTC date as ISO 8601 text, e.g. 2026-12-17T15:04:05.123Z. */
    static String utc(long time)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException
    {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("errors", StubBackend.GSON.toJsonTree(new JsonObject[] { error }));
        StubBackend.send(exchange, status, body);
    }

    private static String lastSegment(HttpExchange exchange)
    {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static JsonObject object(JsonObject parent, String name)
    {
        JsonElement child = parent == null ? null : parent.get(name);
        return child != null && child.isJsonObject() ? child.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject parent, String name)
    {
        JsonElement child = parent.get(name);
        return child == null || child.isJsonNull() ? null : child.getAsString();
    }

    /** A value of the object's "params" map (the app's extras). */
    private static String param(JsonObject parent, String name)
    {
        return string(object(parent, "params"), name);
    }
}
