/*
 * Lazily created singleton REST client for the login-version endpoint. It is built with the app
 * context from AppConfiguration and the service URL from TypedConfiguration. postLoginVersion
 * sends a PUT with the version as the body, and fetchCurrentLoginVersion sends a GET to the same
 * path. Both parse replies with LoginVersionResponseHandler, so either call can change the account
 * plan, and both rewrap IO failures through StandardException.
 */
package com.renratro.passwordvault.loginversion;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.TypedConfiguration;
import com.renratro.passwordvault.http.AuthenticatedRestClient;
import com.renratro.passwordvault.StandardException;

import java.io.IOException;

public class LoginVersionService extends AuthenticatedRestClient
{
	private static LoginVersionService instance = null;

	private String serviceUrl = TypedConfiguration.getInstance().get("PasswordManagerServiceUrl", String.class, null);

	private LoginVersionService(Context context)
	{
		super(context, true);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized LoginVersionService getInstance()
	{
		if (instance == null)
		{
			Context context = (Context) AppConfiguration.getInstance().get("AppContext");
			instance = new LoginVersionService(context);
		}

		return instance;
	}

	public void postLoginVersion(String loginVersion) throws IOException
	{
		try
		{
			LoginVersionResponseHandler loginVersionHandler = new LoginVersionResponseHandler();
			String url = serviceUrl + "/loginversions/current";
			put(url, null, null, loginVersion, null, loginVersionHandler);
		}
		catch (IOException e)
		{
			throw StandardException.from(context, e);
		}
	}
	
	public String fetchCurrentLoginVersion() throws IOException
	{
		try
		{
			LoginVersionResponseHandler loginVersionHandler = new LoginVersionResponseHandler();
			String url = serviceUrl + "/loginversions/current";
			return get(url, null, null, loginVersionHandler);
		}
		catch (IOException e)
		{
			throw StandardException.from(context, e);
		}
	}
}
