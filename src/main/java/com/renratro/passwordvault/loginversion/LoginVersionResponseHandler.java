/*
 * Reads the login-version service's reply and adjusts the account plan from its status before
 * returning the body as a string. A 200 for a non-premium account that has an account id upgrades
 * it. A 406 downgrades it to free, whether it reaches readResponse directly or through
 * handleError.
 */
package com.renratro.passwordvault.loginversion;

import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.rest.StringResponseHandler;
import com.renratro.passwordvault.provisioning.AccountSession;

import java.io.IOException;
import java.io.InputStream;

public class LoginVersionResponseHandler extends StringResponseHandler
{
	@Override
	public String readResponse(int statusCode, Header[] headers, InputStream content) throws IOException
	{
		// On a 200, already-premium accounts and sessions without an account id are left
		// unchanged.
		if (statusCode == 200 && AccountSession.getInstance().hasAccountId() && !AccountSession.getInstance().isPremium())
		{
			AccountSession.getInstance().upgradeToPremium();
		}
		else if (statusCode == 406)
		{
			AccountSession.getInstance().downgradeToFree();
		}
		return super.readResponse(statusCode, headers, content);
	}

	// A 406 (free plan) goes to readResponse's 406 branch; other error statuses throw as before.
	@Override
	public String handleError(int statusCode, Header[] headers, InputStream content) throws IOException
	{
		return statusCode == 406 ? readResponse(statusCode, headers, content) : super.handleError(statusCode, headers, content);
	}
}
