/*
 * Each call builds a new OkHttp client with 30-second connect and read timeouts, writes the
 * headers and any body, and then branches on the status. Without a handler, a non-2xx status
 * throws HttpStatusException and success returns null. With a handler, the response stream goes to
 * readResponse or the error stream to handleError. The connection is disconnected in the finally
 * block on every path.
 */
package com.renratro.android.lib.common.http;

import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.common.http.retry.HttpRetryServiceControl;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;
import com.renratro.android.lib.common.util.IoUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests over OkHttp's HttpURLConnection (which also speaks PATCH) and hands the response to the handler. A failed first
 * attempt whose handler asks for a blocking retry is sent once more after the strategy's delay.
 */
public class HttpExecutor {
    public HttpExecutor() {
    }

    public <T> T execute(HttpRequest request, ResponseHandler<T> handler) throws IOException {
        return execute(request, handler, false);
    }

    /**
     * retried is true only for the resent call, which stops any further resend whatever the
     * handler answers.
     */
    private <T> T execute(HttpRequest request, ResponseHandler<T> handler, boolean retried) throws IOException {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setProxy(request.getProxy());
        HttpURLConnection connection = new OkUrlFactory(client).open(new URL(request.getUrl()));
        try {
            connection.setRequestMethod(request.getMethod());
            for (Header header : request.getHeaders()) {
                // addRequestProperty keeps repeated header names as separate values instead of
                // replacing them.
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            RequestBody body = request instanceof EntityRequest ? ((EntityRequest) request).getBody() : null;
            if (body != null) {
                connection.setDoOutput(true);
                if (body.getContentType() != null) {
                    // This is set after the request's own headers, so it replaces any Content-Type
                    // header added to the request.
                    connection.setRequestProperty("Content-Type", body.getContentType());
                }
                OutputStream out = connection.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    IoUtils.closeQuietly(out);
                }
            }
            int status = connection.getResponseCode();
            // Only 2xx counts as success. For example, 204 is a success, while 304 and 404 go to
            // handleError.
            boolean success = status >= 200 && status < 300;
            if (handler == null) {
                if (!success) {
                    throw new HttpStatusException(status);
                }
                return null;
            }
            // Response headers are read only when there is a handler to receive them.
            Header[] headers = toHeaders(connection.getHeaderFields());
            if (!success && !retried) {
                HttpRetryStrategy strategy = handler.getRetryStrategy(status, headers);
                if (strategy != null && strategy.isBlockingRetry()) {
                    // The error body is closed and the connection dropped before the sleep, so no
                    // connection is held during the wait.
                    IoUtils.closeQuietly(connection.getErrorStream());
                    IoUtils.disconnect(connection);
                    // The delay is randomized by the strategy's factor, and a negative result
                    // sleeps for 0 ms.
                    sleep(HttpRetryServiceControl.randomize(strategy.getBlockingRetryDelay(), strategy.getRandomizationFactor()));
                    return execute(request, handler, true);
                }
            }
            // An error or empty response may have no stream. In that case an empty byte stream is
            // used, so the handler never receives null.
            InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
            in = in == null ? new ByteArrayInputStream(new byte[0]) : new BufferedInputStream(in);
            try {
                return success ? handler.readResponse(status, headers, in) : handler.handleError(status, headers, in);
            } finally {
                IoUtils.closeQuietly(in);
            }
        } finally {
            IoUtils.disconnect(connection);
        }
    }

    private static Header[] toHeaders(Map<String, List<String>> fields) {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            // HttpURLConnection lists the status line under a null key, which is skipped here. A
            // header with three values gives three BasicHeader entries.
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    headers.add(new BasicHeader(field.getKey(), value));
                }
            }
        }
        return headers.toArray(new Header[0]);
    }

    private static void sleep(long millis) throws IOException {
        try {
            Thread.sleep(Math.max(0, millis));
        } catch (InterruptedException e) {
            // The interrupt flag is restored before InterruptedIOException is thrown, so callers
            // further up still see the interruption.
            Thread.currentThread().interrupt();
            throw new java.io.InterruptedIOException();
        }
    }
}
