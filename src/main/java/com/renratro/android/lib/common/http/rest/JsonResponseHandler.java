/*
 * Turns a response stream into an object of T with Gson, decoding it as UTF-8 and choosing clazz
 * over type when both are set. Error statuses are reported by throwing HttpStatusException, with
 * the error body parsed as T where that works. The retry settings are plain public fields returned
 * unchanged.
 */
package com.renratro.android.lib.common.http.rest;

import app.gson.GsonFactory;
import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.ResponseHandler;
import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class JsonResponseHandler<T> implements ResponseHandler<T>
{
	public Gson gson;
	public HttpRetryStrategy retryStrategy;
	public HttpRetry retry;
	public Class<T> clazz;
	public Type type;
	
	public JsonResponseHandler()
	{
	}
	
	public JsonResponseHandler(Class<T> clazz)
	{
		this.clazz = clazz;
	}
	
	public JsonResponseHandler(Type type)
	{
		this.type = type;
	}

	@Override
	public T readResponse(int status, Header[] headers, InputStream is) throws IOException
	{	
		JsonReader jsonReader = new JsonReader(new InputStreamReader(is, "UTF-8"));
		Gson gson = this.gson;
		if(gson == null)
		{
			// When no gson has been preset, a new instance is built on every call.
			gson = GsonFactory.createGsonBuilder().create();
		}
		
		if(clazz != null)
		{
			return gson.fromJson(jsonReader, clazz);
		}
		else
		{
			return gson.fromJson(jsonReader, type);
		}
	}

	@Override
	public T handleError(int status, Header[] headers, InputStream is) throws IOException
	{
		Object body = null;
		// Any failure to parse the error body as T is ignored and leaves body null, so the status
		// still reaches the caller.
		try
		{
			body = readResponse(status, headers, is);
		}
		catch (Exception e)
		{
		}
		
		// This always throws; the method never returns a value.
		throw new HttpStatusException(status, body);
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
