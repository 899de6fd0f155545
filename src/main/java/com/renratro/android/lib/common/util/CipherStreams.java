/*
 * Wraps streams so that writing encrypts and reading decrypts with one AES key per install. getKey
 * makes that key lazily and caches it in a static field. Both wrappers build their cipher through
 * init, which fetches the Context registered as "AppContext" in AppConfiguration, so that Context
 * must be registered before either wrapper is used. Output streams write a fresh IV ahead of the
 * ciphertext, and input streams read those same 16 bytes back before decrypting.
 */
package com.renratro.android.lib.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.renratro.android.lib.common.configuration.AppConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption for the app's private files and preferences, with a key made once per
 * install and kept in the app's private storage. Streams begin with their random IV.
 */
public class CipherStreams {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * This is the AES block size. A CBC IV must be this long, and it is also the length of the
     * clear header that wrapInputStream reads back.
     */
    private static final int IV_LENGTH = 16;
    private static Key key;

    /**
     * Synchronized so that threads in this process calling it for the first time cannot each
     * generate and store a different key. It reuses the stored Base64 key if there is one;
     * otherwise it makes a 256-bit key and stores it before returning.
     */
    public static synchronized Key getKey(Context context) throws GeneralSecurityException {
        if (key == null) {
            SharedPreferences preferences = context.getSharedPreferences("cipher_streams", Context.MODE_PRIVATE);
            String stored = preferences.getString("key", null);
            if (stored == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
                // commit writes the key synchronously before it is used, so data encrypted with it
                // can still be decrypted after a restart.
                preferences.edit().putString("key", stored).commit();
            }
            // NO_WRAP on both encode and decode keeps the stored text a single unbroken line that
            // decodes back to the same 32 bytes.
            key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        return key;
    }

    public static Cipher createCipher() throws GeneralSecurityException {
        return Cipher.getInstance(TRANSFORMATION);
    }

    public static Cipher newCipher() throws GeneralSecurityException {
        return createCipher();
    }

    /**
     * The same IV for the same name: the first 16 bytes of its SHA-256 (null counts as "").
     */
    public static byte[] getIv(String name) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest((name == null ? "" : name).getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(hash, IV_LENGTH);
    }

    public static InputStream wrapInputStream(InputStream in) throws IOException {
        byte[] iv = new byte[IV_LENGTH];
        // read may return fewer bytes than asked, so the loop keeps reading until all 16 IV bytes
        // are in. An end of stream before that means the input is too short to hold an IV.
        for (int read = 0, n; read < IV_LENGTH; read += n) {
            if ((n = in.read(iv, read, IV_LENGTH - read)) < 0) {
                throw new IOException("Encrypted stream too short");
            }
        }
        return new CipherInputStream(in, init(Cipher.DECRYPT_MODE, iv));
    }

    public static OutputStream wrapOutputStream(OutputStream out) throws IOException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV per stream makes the same plaintext encrypt differently each time. The
        // IV is stored in clear, so a 100-byte plaintext padded to 112 bytes becomes 16 + 112 =
        // 128 bytes on disk.
        new SecureRandom().nextBytes(iv);
        out.write(iv);
        // The caller must close the returned stream, because CipherOutputStream writes the final
        // padded block only on close.
        return new CipherOutputStream(out, init(Cipher.ENCRYPT_MODE, iv));
    }

    private static Cipher init(int mode, byte[] iv) throws IOException {
        try {
            Cipher cipher = createCipher();
            // Security failures are rethrown as IOException so the wrappers keep stream-style
            // signatures. If "AppContext" is not a Context, this cast throws ClassCastException
            // instead.
            cipher.init(mode, getKey((Context) AppConfiguration.getInstance().get("AppContext")), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
