package com.renratro.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in backend (see StubBackend): the breach service. Not the real service: it
 * keeps a list of SHA-1 hashes of breached passwords and of breached email addresses, hands out
 * the client keys (an HMAC key and an RSA public key), and answers each record that a signed-in
 * account sends by decrypting it and comparing its salted hashes with those of the list.
 */
public final class BreachEndpoints
{
    private static final String HMAC_KEY = hex(random(32));
    private static final KeyPair RSA = rsaKeyPair();

    private static final Set<String> breachedPasswords = new CopyOnWriteArraySet<>();
    private static final Set<String> breachedEmails = new CopyOnWriteArraySet<>();
    private static final List<String> savedEmails = new CopyOnWriteArrayList<>();

    static
    {
        // A few passwords that every breach list holds.
        for (String password : new String[] { "123456", "password", "qwerty", "111111" })
        {
            addBreachedPassword(password);
        }
    }

    private BreachEndpoints()
    {
    }

    static void register()
    {
        String breach = StubBackend.path("BreachServiceUrl");
        StubBackend.register(breach + "/client-key", BreachEndpoints::clientKey);
        StubBackend.register(breach + "/breaches", BreachEndpoints::breaches);
        StubBackend.register(StubBackend.path("BreachUsernameServiceUrl") + "/user-status-h", BreachEndpoints::userStatus);
        StubBackend.register(StubBackend.path("SaveUserInfoUrl"), BreachEndpoints::saveUserInfo);
    }

    /** Adds a password to the breach list (kept as its SHA-1 hash). */
    public static void addBreachedPassword(String password)
    {
        breachedPasswords.add(sha1(password));
    }

    /** Adds an email address to the breach list (kept as the SHA-1 hash of its lower case). */
    public static void addBreachedEmail(String email)
    {
        breachedEmails.add(sha1(email.trim().toLowerCase(Locale.ROOT)));
    }

    /** The email addresses that the app saved, oldest first. */
    public static List<String> savedEmails()
    {
        return savedEmails;
    }

    private static void clientKey(HttpExchange exchange) throws IOException
    {
        JsonObject keys = new JsonObject();
        keys.addProperty("key", HMAC_KEY);
        keys.addProperty("dataKey", Base64.getEncoder().encodeToString(RSA.getPublic().getEncoded()));
        StubBackend.send(exchange, 200, keys);
    }

    /** Each record's status is 1 when one of its hashes belongs to a breached password, else 0. */
    private static void breaches(HttpExchange exchange) throws IOException
    {
        if (!signedIn(exchange)) return;
        JsonObject request = StubBackend.json(exchange, JsonObject.class);
        JsonArray answers = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("records"))
        {
            JsonObject record = element.getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.add("id", record.get("id"));
            answer.add("data", record.get("data"));
            boolean hasData = record.has("data") && !record.get("data").isJsonNull();
            answer.addProperty("status", hasData && isBreached(decrypt(record.get("data").getAsString())) ? 1 : 0);
            answers.add(answer);
        }
        JsonObject response = new JsonObject();
        response.add("records", answers);
        StubBackend.send(exchange, 200, response);
    }

    private static boolean isBreached(JsonObject hashes)
    {
        String user = hashes.has("user") && !hashes.get("user").isJsonNull() ? hashes.get("user").getAsString() : null;
        for (String sha1 : breachedPasswords)
        {
            String keyed = hmacSha256(sha1);
            if (matches(hashes, "pu1", keyed, keyed)) return true;
            if (user != null && (matches(hashes, "ps1", keyed, user) || matches(hashes, "ps3", hmacSha256(sha1(sha1)), user))) return true;
        }
        return false;
    }

    private static boolean matches(JsonObject hashes, String name, String keyed, String salt)
    {
        return hashes.has(name) && pbkdf2(keyed, salt).equals(hashes.get(name).getAsString());
    }

    /** The status of one email address, sent in its keyed and salted form (or as it is). */
    private static void userStatus(HttpExchange exchange) throws IOException
    {
        String user = StubBackend.json(exchange, JsonObject.class).get("user").getAsString();
        int status = 0;
        for (String sha1 : breachedEmails)
        {
            String keyed = hmacSha256(sha1);
            if (pbkdf2(keyed, keyed).equals(user) || sha1.equals(sha1(user.trim().toLowerCase(Locale.ROOT))))
            {
                status = 1;
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("status", status);
        StubBackend.send(exchange, 200, response);
    }

    private static void saveUserInfo(HttpExchange exchange) throws IOException
    {
        if (!signedIn(exchange)) return;
        savedEmails.add(StubBackend.json(exchange, JsonObject.class).get("email").getAsString());
        StubBackend.send(exchange, 200, null);
    }

    /** True for a request of a signed-in account; otherwise answers 401. */
    private static boolean signedIn(HttpExchange exchange) throws IOException
    {
        if (StubBackend.account(exchange) != null) return true;
        StubBackend.send(exchange, 401, "{\"error\":\"not signed in\"}");
        return false;
    }

    /** Hex of RSA-encrypted AES key, then the IV, then the AES-CBC encrypted JSON. */
    private static JsonObject decrypt(String hexData)
    {
        try
        {
            byte[] data = unhex(hexData);
            int keyLength = 256;
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, RSA.getPrivate());
            byte[] aesKey = rsa.doFinal(Arrays.copyOfRange(data, 0, keyLength));
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(Arrays.copyOfRange(data, keyLength, keyLength + 16)));
            byte[] json = aes.doFinal(Arrays.copyOfRange(data, keyLength + 16, data.length));
            return StubBackend.GSON.fromJson(new String(json, StandardCharsets.UTF_8), JsonObject.class);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalArgumentException("Record data cannot be decrypted", e);
        }
    }

    private static String sha1(String value)
    {
        try
        {
            return hex(MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8)));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String hmacSha256(String value)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String pbkdf2(String value, String salt)
    {
        try
        {
            PBEKeySpec spec = new PBEKeySpec(value.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 5000, 256);
            return hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair rsaKeyPair()
    {
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] random(int length)
    {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes)
        {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private static byte[] unhex(String text)
    {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
