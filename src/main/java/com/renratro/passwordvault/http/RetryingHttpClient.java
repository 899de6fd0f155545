/*
 * HttpExecutor that sends a request over a proxy-aware connection, optionally checks the server's
 * pinned key, writes the body and hands the response to a ResponseHandler. When the
 * "EnableHttpRetry" setting is on, a non-2xx response can trigger retry handling, with the handler
 * supplying the strategy. A first attempt with a blocking strategy sleeps and re-executes once
 * inline through RetryResponseHandler. Background retries are scheduled, rescheduled or cancelled
 * through HttpRetryManager and the HttpRetry in progress.
 */
package com.renratro.passwordvault.http;

import android.os.Build;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.common.http.EntityRequest;
import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.HttpExecutor;
import com.renratro.android.lib.common.http.HttpRequest;
import com.renratro.android.lib.common.http.RequestBody;
import com.renratro.android.lib.common.http.ResponseHandler;
import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryManager;
import com.renratro.android.lib.common.http.retry.HttpRetryServiceControl;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;
import com.renratro.android.lib.common.util.IoUtils;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RetryingHttpClient extends HttpExecutor {
    final Logger log = LoggerFactory.getLogger(RetryingHttpClient.class);
    /**
     * Decides whether execute() calls PublicKeyPinning.verifyPin() after connecting.
     */
    private boolean checkPins;

    public RetryingHttpClient(boolean checkPins) {
        super();
        this.checkPins = checkPins;
    }

    /**
     * The buffered stream is flushed before closing; closing the buffered wrapper also closes the
     * connection stream it wraps.
     */
    private void writeBody(final HttpURLConnection connection, final RequestBody requestBody) throws IOException {
        OutputStream out = null;
        try {
            out = connection.getOutputStream();
            out = new BufferedOutputStream(out);
            requestBody.writeTo(out);
            IoUtils.flush(out);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T retryAfterDelay(final HttpRequest request, final ResponseHandler<T> responseHandler,
                                  final HttpRetry inProgressRetry, final HttpRetryStrategy retryStrategy) throws IOException {
        // The strategy's base delay is randomized by its factor before waiting; the log shows the
        // result in seconds and in milliseconds.
        long delay = HttpRetryServiceControl.randomize(retryStrategy.getBlockingRetryDelay(),
                retryStrategy.getRandomizationFactor());
        log.debug("HttpRetry... Handling blocking retry with delay of %d seconds (%d)",
                TimeUnit.MILLISECONDS.toSeconds(delay), delay);
        sleepFor(delay);
        log.debug("HttpRetry... Blocking retry delay complete");

        // The inner call gets a RetryResponseHandler, which returns no strategy, so this nesting
        // goes only one level deep.
        return (T) execute(request, new RetryResponseHandler(this, responseHandler));
    }

    private <T> T retryIfNeeded(final HttpRequest request, final ResponseHandler<T> responseHandler,
                                final HttpRetry inProgressRetry, final HttpRetryStrategy retryStrategy) throws IOException {
        // For the original request with a blocking strategy, perform a single retry request inline first.
        // The retry is handled afterwards just as it would be otherwise.

        if (inProgressRetry == null && retryStrategy.isBlockingRetry()) {
            log.debug("HttpRetry... Retry strategy should block, and this is the first attempt");
        } else if (retryStrategy.isBlockingRetry()) {
            log.debug("HttpRetry... Retry strategy specified blocking attempt, but has already been tried");
        } else {
            log.debug("HttpRetry... Retry strategy does not specify a blocking attempt");
        }

        IOException exception = null;
        T result = null;

        // Only a first attempt performs the inline retry; an exception from it is held so the
        // scheduling below still runs before it is rethrown.
        if (inProgressRetry == null && retryStrategy.isBlockingRetry()) {
            try {
                result = retryAfterDelay(request, responseHandler, inProgressRetry, retryStrategy);
            } catch (IOException e) {
                exception = e;
            }
        }

        // Example: a first attempt whose strategy names a processor is scheduled even after a
        // blocking retry has just run; a retry already in progress is rescheduled while
        // shouldRetry() holds, and cancelled otherwise.
        if (inProgressRetry == null) {
            // If the retry strategy has an attached processor and the action was not a retry, then schedule
            // the retry
            if (!TextUtils.isEmpty(retryStrategy.getProcessor())) {
                HttpRetryManager.getInstance().schedule(retryStrategy);
            }
        } else if (inProgressRetry.shouldRetry()) {
            inProgressRetry.reschedule(retryStrategy);
        } else {
            // The retry is complete and is removed
            inProgressRetry.cancel();
        }

        if (exception != null) {
            throw exception;
        }
        // Null unless the inline retry ran; in that case execute() reads the original connection
        // instead.
        return result;
    }

    /**
     * Steps run in a fixed order: open, set method and headers, choose the body length mode,
     * connect, check the pin, write the body, read the status. A null handler only checks for a
     * 2xx status and returns null.
     */
    @Override
    public <T> T execute(final HttpRequest request, final ResponseHandler<T> responseHandler)
            throws IOException {
        log.debug(request.getMethod() + " " + request.getUrl());

        URL url = new URL(request.getUrl());
        HttpURLConnection connection = null;

        try {
            connection = ProxiedConnectionFactory.openConnection(url, request.getProxy());

            connection.setRequestMethod(request.getMethod());
            for (Header requestHeader : request.getHeaders()) {
                // Invalid headers are skipped without error, so a header with an empty value is
                // never sent.
                if (isValidHeader(requestHeader)) {
                    connection.addRequestProperty(requestHeader.getName(), requestHeader.getValue());
                }
            }

            RequestBody entity = null;
            if (request instanceof EntityRequest) {
                entity = ((EntityRequest) request).getBody();
                if (entity != null) {
                    connection.setDoOutput(true);

                    long contentLength = entity.getContentLength();
                    // A negative length leaves the streaming mode unset; lengths up to
                    // Integer.MAX_VALUE use the int overload, and larger ones use the long
                    // overload on KitKat and later or a plain Content-Length header before that.
                    if (contentLength > -1) {
                        if (contentLength <= Integer.MAX_VALUE) {
                            connection.setFixedLengthStreamingMode((int) contentLength);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                connection.setFixedLengthStreamingMode(contentLength);
                            } else {
                                connection.setRequestProperty("Content-Length", Long.toString(entity.getContentLength()));
                            }
                        }
                    }
                    // A missing content type is sent as an empty string.
                    connection.setRequestProperty("Content-Type", entity.getContentType() == null ? "" : entity.getContentType());
                }
            }

            connection.connect();
            // Runs after connect() and before the body is written, so no body goes out when the
            // key does not match.
            if (checkPins) {
                PublicKeyPinning.verifyPin(connection);
            }

            // Write the entity
            if (entity != null) {
                writeBody(connection, entity);
            }

            // Anything outside the 200 range is an error
            final int responseCode = connection.getResponseCode();
            if (responseHandler == null) {
                if (responseCode < 200 || responseCode >= 300) {
                    throw new HttpStatusException(responseCode);
                }
                return null;
            }

            final Header[] responseHeaders = toHeaders(connection.getHeaderFields());
            final HttpRetry inProgressRetry;
            HttpRetryStrategy retryStrategy;

            // The setting is read on every call and defaults to off, in which case there is no
            // strategy and every response goes straight to the handler.
            if (AppConfiguration2.getInstance().get("EnableHttpRetry", Boolean.class, false)) {
                // Ask the handler for the retry in progress and for a retry strategy
                inProgressRetry = responseHandler.getRetry();
                retryStrategy = responseHandler.getRetryStrategy(responseCode, responseHeaders);
                if (retryStrategy == null && inProgressRetry != null) {
                    // Fall back to the strategy of the retry in progress
                    retryStrategy = inProgressRetry.getStrategy();
                }
            } else {
                inProgressRetry = null;
                retryStrategy = null;
            }

            // Example: a 200 is always read normally and cancels any retry in progress; with
            // retries off, a 500 is passed to handleError() at once.
            if ((responseCode >= 200 && responseCode < 300) || retryStrategy == null) {
                if (inProgressRetry != null) {
                    inProgressRetry.cancel();
                }
                return readResponse(connection, responseHandler, responseCode, responseHeaders);
            }

            // If this is the original request and the strategy is to block, the connection is closed
            // before retrying and the result of the retry is returned
            if (inProgressRetry == null && retryStrategy.isBlockingRetry()) {
                // For a blocking first attempt the original connection is closed before the delay,
                // and the value returned is that of the inline retry. In every other case the
                // retry is only scheduled or updated, and the original error body is read below.
                IoUtils.disconnect(connection);
                connection = null;
            }

            log.debug("HttpRetry... Handling retry for failed response code[%d] and url: %s", responseCode, url);
            T result = retryIfNeeded(request, responseHandler, inProgressRetry, retryStrategy);
            if (connection != null) {
                return readResponse(connection, responseHandler, responseCode, responseHeaders);
            }
            return result;
        } finally {
            // Closes the connection on every path, including after an exception.
            IoUtils.disconnect(connection);
        }
    }

    // Hands the response body or the error body to the handler
    private <T> T readResponse(final HttpURLConnection connection, final ResponseHandler<T> responseHandler,
                               final int responseCode, final Header[] responseHeaders) throws IOException {
        BufferedInputStream data = null;
        // A 2xx status reads the input stream through readResponse(); any other status reads the
        // error stream through handleError().
        if (responseCode >= 200 && responseCode < 300) {
            try {
                data = new BufferedInputStream(connection.getInputStream());
                return responseHandler.readResponse(responseCode, responseHeaders, data);
            } finally {
                IoUtils.closeQuietly(data);
            }
        } else {
            try {
                data = new BufferedInputStream(connection.getErrorStream());
                return responseHandler.handleError(responseCode, responseHeaders, data);
            } finally {
                IoUtils.closeQuietly(data);
            }
        }
    }

    // Convert the header map to an array of headers
    private Header[] toHeaders(final Map<String, List<String>> map) {
        // A null map gives an empty array rather than null.
        if (map == null) {
            return new Header[0];
        }

        final List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            String name = entry.getKey();
            // Each value of a multi-valued field becomes its own Header, so a field with two
            // values yields two entries with the same name.
            for (String value : entry.getValue()) {
                headers.add(new BasicHeader(name, value));
            }
        }

        return headers.toArray(new Header[headers.size()]);
    }

    private void sleepFor(long wait) {
        if (wait <= 0) {
            return;
        }

        // elapsed starts at -1 so the loop runs at least once; interrupts are swallowed and the
        // remaining time recomputed. Example: for a wait of 2000 that is woken after 500, the loop
        // sleeps about 1500 more.
        long start = System.currentTimeMillis();
        long elapsed = -1;
        long remaining = wait;
        // Basic sleep to wait for delay
        while (elapsed < wait) {
            try {
                Thread.sleep(remaining);
            } catch (InterruptedException ignored) {

            }
            elapsed = System.currentTimeMillis() - start;
            remaining = wait - elapsed;
        }
    }

    /**
     * A header is only valid if it is non-null and its name and value are non-empty and contain only characters
     * in the range 0x20 - 0x7E inclusive.
     *
     * @param header to validate
     * @return true if valid, false otherwise
     */
    private boolean isValidHeader(final Header header) {
        if (header == null) {
            return false;
        }

        final String name = header.getName();
        final String value = header.getValue();

        if (TextUtils.isEmpty(name)) {
            return false;
        }

        int length = name.length();
        for (int i = 0; i < length; i++) {
            final char c = name.charAt(i);
            // Space (0x20) passes while tab (0x09) and DEL (0x7F) fail; a name like "X-Id" is
            // accepted.
            if (c <= 0x1F || c >= 0x7F) {
                return false;
            }
        }

        if (TextUtils.isEmpty(value)) {
            return false;
        }

        length = value.length();
        for (int i = 0; i < length; i++) {
            final char c = value.charAt(i);
            if (c <= 0x1F || c >= 0x7F) {
                return false;
            }
        }

        return true;
    }
}
