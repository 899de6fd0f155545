/*
 * Reduces a response to a yes/no answer based on its status code, without reading the body; error
 * statuses surface as HttpStatusException with no body.
 */
package com.renratro.android.lib.common.http.rest;

import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.ResponseHandler;
import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;

import java.io.IOException;
import java.io.InputStream;

public class SuccessResponseHandler implements ResponseHandler<Boolean>
{
	public HttpRetryStrategy retryStrategy;
	public HttpRetry retry;

	@Override
	public Boolean readResponse(int status, Header[] headers, InputStream is) throws IOException
	{
		// This is true only for 200 through 299: for example, 204 gives true and 304 gives false,
		// if either reaches this method.
		return status >= 200 && status < 300;
	}

	@Override
	public Boolean handleError(int status, Header[] headers, InputStream is) throws IOException
	{
		throw new HttpStatusException(status);
	}

	@Override
	public HttpRetryStrategy getRetryStrategy(int status, Header[] headers) throws IOException
	{
		return retryStrategy;
	}

	@Override
	public HttpRetry getRetry()
	{
		return retry;
	}
}
