/*
 * Opens an HttpURLConnection through a fresh OkHttp client on each call, with 30-second connect,
 * read and write timeouts and a proxy choice governed by one configuration flag.
 */
package com.renratro.passwordvault.http;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class ProxiedConnectionFactory {
    private final static boolean proxyEnabled;

    static {
        // Read once when the class loads; a later configuration change is not seen.
        proxyEnabled = AppConfiguration2.getInstance().get("EnableHttpProxy", Boolean.class, false);
    }

    public static HttpURLConnection openConnection(final URL url, final Proxy proxy) throws IOException {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
        // With the flag off every connection goes direct, even when the request names a proxy;
        // with it on and no proxy given, the client's default is left in place.
        if (!proxyEnabled) {
            client.setProxy(Proxy.NO_PROXY);
        } else if (proxy != null) {
            client.setProxy(proxy);
        }
        return new OkUrlFactory(client).open(url);
    }
}
