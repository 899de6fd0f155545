/*
 * Pairs a value with a RequestBodyWriter, so the value is serialized only when the request body is
 * written; the content type comes from the writer.
 */
package com.renratro.android.lib.common.http.rest;

import com.renratro.android.lib.common.http.RequestBody;
import com.renratro.android.lib.common.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;

public class ObjectRequestBody<T> implements RequestBody
{
	private T value;
	private RequestBodyWriter<T> writer;
	
	public ObjectRequestBody(T value, RequestBodyWriter<T> writer)
	{
		this.value = value;
		this.writer = writer;
	}
	
	@Override
	public String getContentType()
	{
		return writer.getContentType();
	}

	@Override
	public void writeTo(OutputStream os) throws IOException
	{
		writer.write(value, os);
		// Flushes os after the writer finishes; getContentLength stays -1 because the size is
		// known only after serializing.
		IoUtils.flush(os);
	}
	
	@Override
	public long getContentLength()
	{
		return -1;
	}
}
