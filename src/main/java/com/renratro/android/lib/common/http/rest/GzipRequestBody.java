/*
 * Wraps another request body so its bytes are gzip-compressed as they are written, while keeping
 * the delegate's content type and reporting an unknown length.
 */
package com.renratro.android.lib.common.http.rest;

import com.renratro.android.lib.common.http.RequestBody;
import com.renratro.android.lib.common.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipRequestBody implements RequestBody
{
	private RequestBody delegate;
	
	public GzipRequestBody(RequestBody delegate)
	{
		this.delegate = delegate;
	}
	
	@Override
	public String getContentType()
	{
		return delegate.getContentType();
	}

	@Override
	public void writeTo(OutputStream os) throws IOException
	{
		GZIPOutputStream zos = null;
		try
		{
			zos = new GZIPOutputStream(os);
			delegate.writeTo(zos);
		}
		finally
		{	
			// This runs in finally, so the gzip stream goes to IoUtils.close even when the
			// delegate's write throws.
			IoUtils.close(zos); 
		}
	}
	
	@Override
	public long getContentLength()
	{
		return -1;
	}
}
