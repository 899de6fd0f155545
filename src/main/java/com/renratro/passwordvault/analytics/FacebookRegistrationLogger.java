package com.renratro.passwordvault.analytics;

import android.content.Context;
import android.os.Bundle;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.facebook.appevents.AppEventsLogger;

/**
 * Enables tracking of Facebook Registration Completion events.
 */
public final class FacebookRegistrationLogger
{
	/**
	 * Logs Facebook registration completion event.
	 *
	 * @param method Method Id
	 */
	public static void logRegistration(String method)
	{
		Bundle regParams = new Bundle();
		regParams.putString("fb_registration_method", method);
		Context context = (Context) AppConfiguration.getInstance().get("AppContext");
		// Requires AppContext in AppConfiguration. The method string is sent unchanged as
		// fb_registration_method.
		AppEventsLogger.newLogger(context).logEvent("fb_mobile_complete_registration", regParams);
	}

}
