/*
 * Returns the full response body as a String. An error status is handled by throwing
 * HttpStatusException with the status alone, leaving the error body unread.
 */
package com.renratro.android.lib.common.http.rest;

import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.ResponseHandler;
import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class StringResponseHandler implements ResponseHandler<String>
{
	public HttpRetryStrategy retryStrategy;
	public HttpRetry retry;
	
	@Override
	public String readResponse(int status, Header[] headers, InputStream is) throws IOException
	{
		// The single-argument commons-io toString decodes with the platform default charset and
		// ignores any charset given in the headers.
		return IOUtils.toString(is);
	}

	@Override
	public String handleError(int status, Header[] headers, InputStream is) throws IOException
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
