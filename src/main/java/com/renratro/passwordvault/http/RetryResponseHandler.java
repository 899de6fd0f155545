/*
 * Wraps the caller's handler for the request made by a blocking retry. It passes the response or
 * error body straight to the wrapped handler after a debug log. It also reports no retry in
 * progress and no strategy, so the retried call never schedules or blocks again.
 */
package com.renratro.passwordvault.http;

import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.ResponseHandler;
import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;

import java.io.IOException;
import java.io.InputStream;

class RetryResponseHandler implements ResponseHandler {
    final RetryingHttpClient client;
    final ResponseHandler delegate;

    RetryResponseHandler(RetryingHttpClient client, ResponseHandler delegate) {
        this.client = client;
        this.delegate = delegate;
    }

    @Override
    public Object readResponse(final int statusCode, final Header[] responseHeaders, final InputStream responseBody) throws IOException {
        client.log.debug("HttpRetry... Blocking retry was successful");
        return delegate.readResponse(statusCode, responseHeaders, responseBody);
    }

    @Override
    public Object handleError(final int responseCode, final Header[] responseHeaders, final InputStream responseBody) throws IOException {
        client.log.debug("HttpRetry... Blocking retry was not successful");
        return delegate.handleError(responseCode, responseHeaders, responseBody);
    }

    @Override
    public HttpRetry getRetry() {
        // With both methods returning null, execute() takes the direct read path for the retried
        // response whatever its status.
        return null;
    }

    @Override
    public HttpRetryStrategy getRetryStrategy(final int statusCode, final Header[] headers) throws IOException {
        // On a retry, don't continue re-trying
        return null;
    }
}
