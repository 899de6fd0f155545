/*
 * An IOException that carries the HTTP status and an optional decoded response body; the response
 * handlers' error paths throw it.
 */
package com.renratro.android.lib.common.http.rest;

import java.io.IOException;

public class HttpStatusException extends IOException
{
	private static final long serialVersionUID = -8607370343006215482L;
	private int mStatus;
	private Object mBody;

	public HttpStatusException(int status)
	{
		this(status, null);
	}

	public HttpStatusException(int status, Object body)
	{
		super("Invalid status code received from server: " + status);
		mStatus = status;
		mBody = body;
	}

	/**
	 * This is an unchecked cast: T is whatever type the caller asks for, so a mismatch fails with
	 * ClassCastException where the result is assigned.
	 */
	public <T> T getBody()
	{
		return (T) mBody;
	}

	public int getStatus()
	{
		return mStatus;
	}
}
