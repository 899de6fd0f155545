/*
 * Builds an HttpRequest from a method name, a URL with an optional query string, headers and an
 * optional body, then passes it to an HttpExecutor along with the response handler that turns the
 * reply into a result. Each public verb method funnels into execute, which calls createRequest
 * first and the executor second. A body is serialized by a RequestBodyWriter when one is given,
 * sent as text when it is a String, and gzip-wrapped when the headers ask for it.
 */
package com.renratro.android.lib.common.http.rest;

import android.content.Context;
import android.net.Uri;

import com.renratro.android.lib.common.http.ByteArrayRequestBody;
import com.renratro.android.lib.common.http.EntityRequest;
import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.HttpDelete;
import com.renratro.android.lib.common.http.HttpExecutor;
import com.renratro.android.lib.common.http.HttpGet;
import com.renratro.android.lib.common.http.HttpHead;
import com.renratro.android.lib.common.http.HttpPatch;
import com.renratro.android.lib.common.http.HttpPost;
import com.renratro.android.lib.common.http.HttpPut;
import com.renratro.android.lib.common.http.HttpRequest;
import com.renratro.android.lib.common.http.RequestBody;
import com.renratro.android.lib.common.http.ResponseHandler;
import com.renratro.android.lib.common.http.StringRequestBody;
import com.renratro.android.lib.common.util.HeaderUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

public class RestClient 
{
	protected final Context context;
	private HttpExecutor httpClient;

	public RestClient(Context context)
	{
		this(context, new HttpExecutor());
	}
	
	public RestClient(Context context, HttpExecutor httpClient)
	{
		// Keeps the application context rather than the one passed in; context must not be null.
		this.context = context.getApplicationContext();
		this.httpClient = httpClient;	
	}

	public <TReq, TRes> TRes patch(String urlTemplate, String getParams, List<Header> headers, TReq body, RequestBodyWriter<TReq> writer, ResponseHandler<TRes> responseHandler) throws IOException
	{
		return execute("PATCH", urlTemplate, getParams, headers, body, writer, responseHandler);	
	}
	
	public <TReq, TRes> TRes post(String urlTemplate, String getParams, List<Header> headers, TReq body, RequestBodyWriter<TReq> writer, ResponseHandler<TRes> responseHandler) throws IOException
	{
		return execute("POST", urlTemplate, getParams, headers, body, writer, responseHandler);	
	}
	
	public <TReq, TRes> TRes put(String urlTemplate, String getParams, List<Header> headers, TReq body, RequestBodyWriter<TReq> writer, ResponseHandler<TRes> responseHandler) throws IOException
	{
		return execute("PUT", urlTemplate, getParams, headers, body, writer, responseHandler);	
	}
	
	public <TRes> TRes get(String urlTemplate, String getParams, List<Header> headers, ResponseHandler<TRes> responseHandler) throws IOException
	{
		// GET passes no body or writer, so createRequest never attaches an entity for it.
		return execute("GET", urlTemplate, getParams, headers, null, null, responseHandler);	
	}
	
	/**
	 * This is protected, so subclasses can issue methods that have no public helper here, such as
	 * HEAD or DELETE.
	 */
	protected <TReq, TRes> TRes execute(String httpMethod, String urlTemplate, String getParams, List<Header> headers, TReq body, RequestBodyWriter<TReq> writer, ResponseHandler<TRes> responseHandler) throws IOException
	{
		HttpRequest request = createRequest(httpMethod, urlTemplate, getParams, headers, body, writer);
		return httpClient.execute(request, responseHandler);
	}
	
	private <T> HttpRequest createRequest(String httpMethod, String urlTemplate, String getParams, List<Header> headers, T body, RequestBodyWriter<T> writer) throws IOException
	{
		String url = urlTemplate;	
		// getParams is appended verbatim, without encoding. A template that already has a query
		// gets '&', so "/items?a=1" plus "b=2" becomes "/items?a=1&b=2"; otherwise '?' is used.
		if(getParams != null)
		{
			String prePend = "?";
			if(Uri.parse(urlTemplate).getQuery() != null)
			{
				prePend = "&";
			}			
			
			url = String.format(Locale.US, "%s%s%s", urlTemplate, prePend, getParams);
		}
		
		HttpRequest httpRequest = null;
		// Matching is case-sensitive, so "get" is rejected; a null method throws
		// NullPointerException from the string switch.
		switch (httpMethod)
		{
			case "HEAD":
				httpRequest = new HttpHead(url);
				break;
			case "GET":
				httpRequest = new HttpGet(url);
				break;
			case "POST":
				httpRequest = new HttpPost(url);
				break;
			case "PUT":
				httpRequest = new HttpPut(url);
				break;
			case "DELETE":
				httpRequest = new HttpDelete(url);
				break;
			case "PATCH":
				httpRequest = new HttpPatch(url);
				break;
			default:
				throw new IllegalArgumentException("Unexpected HttpMethod: " + httpMethod);
		}
		
		// Only request types that are EntityRequest receive a body; for any other type the body
		// argument is ignored.
		if(httpRequest instanceof EntityRequest && body != null)
		{
			EntityRequest entityReq = (EntityRequest)httpRequest;
			RequestBody requestBody = null;
			// A writer takes priority; without one, only a String body is handled, and any other
			// object leaves requestBody null.
			if(writer != null)
			{
				requestBody = new ObjectRequestBody<T>(body, writer);
			}
			else if(body instanceof String)
			{
				String bodyStr = (String)body;
				try
				{
					requestBody = new StringRequestBody(bodyStr);
				}
				catch (UnsupportedEncodingException e)
				{
					// This fallback encodes with the platform default charset.
					requestBody = new ByteArrayRequestBody(bodyStr.getBytes());
				}
			}
			
			if(requestBody != null)
			{
				// Compression depends on the caller's own Content-Encoding header, matched against
				// "gzip" without regard to case; the header itself is still sent below.
				Header contentEncoding = HeaderUtils.findHeader(headers, "Content-Encoding");
				if(contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue()))
				{
					requestBody = new GzipRequestBody(requestBody);
				}
			}
			
			entityReq.setBody(requestBody);
		}
		
		if(headers != null)
		{
			// Headers are added in list order, after the body is set.
			for(Header header : headers)
			{
				httpRequest.addHeader(header);
			}
		}
		
		return httpRequest;
	}
}
