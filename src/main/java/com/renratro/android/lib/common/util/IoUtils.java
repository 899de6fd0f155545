/*
 * Helpers meant for finally blocks. Each method ignores a null argument. Only closeQuietly
 * swallows failures; close and flush pass them on.
 */
package com.renratro.android.lib.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Null-safe closing, flushing and reading of streams.
 */
public class IoUtils {
    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /**
     * Catches Exception rather than just IOException, because AutoCloseable.close may throw any
     * exception. Runtime exceptions thrown by close are swallowed too.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void flush(Flushable flushable) throws IOException {
        if (flushable != null) {
            flushable.flush();
        }
    }

    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Reads to the end in 8 KB chunks and leaves the stream open. An empty stream gives an empty
     * array, and a null stream throws NullPointerException.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
