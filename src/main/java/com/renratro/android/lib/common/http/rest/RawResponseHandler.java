/*
 * Captures a response as it arrived: status, headers and the whole body, read into a byte array in
 * memory. On an error status it builds the same capture and throws it inside HttpStatusException,
 * so callers can recover it with getBody().
 */
package com.renratro.android.lib.common.http.rest;

import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.ResponseHandler;
import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class RawResponseHandler implements ResponseHandler<RawResponseHandler.RawResponse>
{
	public HttpRetryStrategy retryStrategy;
	public HttpRetry retry;
	
	public static class RawResponse
	{
		public int status;
		public Header[] headers;
		public byte[] body;
	}

	@Override
	public RawResponse readResponse(int status, Header[] headers, InputStream is) throws IOException
	{
		RawResponse response = new RawResponse();
		
		response.status = status;
		response.headers = headers;
		// Reads until the end of the stream, so a large body is held fully in memory.
		response.body = IOUtils.toByteArray(is);

		return response;
	}

	@Override
	public RawResponse handleError(int status, Header[] headers, InputStream is) throws IOException
	{
		// If reading the error body fails, that IOException propagates instead of
		// HttpStatusException.
		RawResponse response = readResponse(status, headers, is);
		throw new HttpStatusException(status, response);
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
