/*
 * Hashes strings to lowercase hex. It offers plain MD5 and SHA-1 digests, an HMAC-SHA256 keyed by
 * the salt, and a PBKDF2 key derivation over SHA-256 using Spongy Castle. Each method encodes its
 * inputs as UTF-8 and passes the raw bytes to the shared hex encoder, so every output has two
 * characters per byte. Failed JCA algorithm lookups are rethrown unchecked.
 */
package com.renratro.passwordvault.csid;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;

public class HashUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String md5Hex(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(string.getBytes(StandardCharsets.UTF_8));
            return toHex(hash);
        } catch (GeneralSecurityException ex) {
            // The checked security exception is wrapped so callers need no throws clause.
            throw new RuntimeException(ex);
        }
    }

    public static String sha1Hex(String string) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");

            final String key = string;
            byte[] hash = sha1.digest(key.getBytes(StandardCharsets.UTF_8));

            return toHex(hash);
        } catch (GeneralSecurityException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static String hmacSha256Hex(String string, String salt) {
        try {
            // The salt string is the HMAC key, and the input string is the message. The result is
            // 32 bytes, so the hex string is 64 characters.
            SecretKeySpec signingKey = new SecretKeySpec(salt.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            byte[] bytes = mac.doFinal(string.getBytes(StandardCharsets.UTF_8));
            return toHex(bytes);
        } catch (GeneralSecurityException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static String pbkdf2Hex(String password, String salt) {
        PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SHA256Digest());
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        byte[] saltBytes = salt.getBytes(StandardCharsets.UTF_8);
        // Uses 5000 iterations of the HMAC-SHA256 pseudorandom function over the UTF-8 password
        // and salt.
        gen.init(passwordBytes, saltBytes, 5000);
        // 256 bits gives a 32-byte key, which is 64 hex characters.
        int bits = 256;
        return toHex(((KeyParameter) gen.generateDerivedParameters(bits)).getKey());
    }

    private static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The mask turns the signed byte into 0..255. For example, byte -1 becomes 255, so v
            // >>> 4 = 15 and v & 0x0F = 15, and both give 'f'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }
}
