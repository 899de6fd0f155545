/*
 * Checks that an HTTPS server's certificate public key matches one of the keys loaded from the
 * app's "pk" asset folder. Pinning defaults to on, and the keys are read once in the static
 * initializer. verifyPin() compares the encoded key byte for byte and throws SSLException when
 * none matches.
 */
package com.renratro.passwordvault.http;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class PublicKeyPinning {
    private static boolean pinningEnabled;
    private static List<byte[]> pinnedKeys = new ArrayList<byte[]>(2);

    static {
        pinningEnabled = AppConfiguration2.getInstance().get("UsePublicKeyPinning", Boolean.class, true);
        if (pinningEnabled) {
            // Any failure while loading is rethrown as RuntimeException from a static initializer,
            // which surfaces as ExceptionInInitializerError on first use of the class.
            loadPinnedKeys();
        }
    }

    public static void verifyPin(HttpURLConnection connection) throws SSLException {
        if (!pinningEnabled) {
            return;
        }

        if (!(connection instanceof HttpsURLConnection)) {
            // Plain HTTP connections pass without any check.
            return;
        }

        HttpsURLConnection secureConnection = (HttpsURLConnection) connection;
        byte[] serverPublicKey = getServerPublicKey(secureConnection);
        // With an empty "pk" folder the list is empty and every HTTPS connection fails here.
        for (byte[] pinnedKey : pinnedKeys) {
            if (Arrays.equals(serverPublicKey, pinnedKey)) {
                return;
            }
        }

        throw new SSLException("Invalid server public key");
    }

    private static byte[] getServerPublicKey(HttpsURLConnection connection) throws SSLException {
        try {
            Certificate[] certificates = connection.getServerCertificates();
            // Only the first certificate, the server's own, is compared; an empty chain or any
            // other error ends up as the wrapped SSLException below.
            byte[] publicKey = certificates[0].getPublicKey().getEncoded();
            if (publicKey == null) {
                throw new SSLException("Failed to get server public key");
            }
            return publicKey;
        } catch (Exception e) {
            throw new SSLException("Failed to get server public key", e);
        }
    }

    private static void loadPinnedKeys() {
        final Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        final AssetManager resources = context.getAssets();
        try {
            String[] keyFiles = resources.list("pk");
            for (String fileName : keyFiles) {
                byte[] key = readAsset(resources, "pk/" + fileName);
                pinnedKeys.add(key);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAsset(AssetManager resources, String assetName) throws IOException {
        InputStream data = null;
        try {
            data = resources.open(assetName);
            // Each asset holds Base64 text of an encoded public key, decoded with the default
            // flags.
            byte[] decodedKey = Base64.decode(IoUtils.readFully(data), Base64.DEFAULT);
            if (decodedKey == null) {
                throw new RuntimeException("base 64 decoding returned null");
            }
            return decodedKey;
        } finally {
            IoUtils.closeQuietly(data);
        }
    }
}
