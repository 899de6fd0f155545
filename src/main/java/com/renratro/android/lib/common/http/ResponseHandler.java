package com.renratro.android.lib.common.http;

import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response: readResponse for a 2xx status, handleError for any other. The retry strategy
 * and the retry in progress tell the executor whether and how to retry a failed request.
 */
public interface ResponseHandler<T> {
    T readResponse(int status, Header[] headers, InputStream in) throws IOException;

    T handleError(int status, Header[] headers, InputStream in) throws IOException;

    HttpRetryStrategy getRetryStrategy(int status, Header[] headers) throws IOException;

    HttpRetry getRetry();
}
