package com.renratro.android.lib.common.http.retry;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.configuration.ConfigurationListener;

/**
 * A configuration listener that listens for when the {@code EnableHttpRetry}
 * value is changed so that the service can be started or stopped if needed.
 */
public class HttpRetryConfigListener implements ConfigurationListener {
	@Override
	public void onConfigChanged(Context context, String key, String oldValue, String newValue) {
		// Either key, case-insensitive, triggers a recheck. The current EnableHttpRetry value is
		// read instead of newValue, defaulting to false.
		if ("EnableHttpRetry".equalsIgnoreCase(key) || "HttpRetryService".equalsIgnoreCase(key)) {
			boolean enabled = AppConfiguration2.getInstance().getValue("EnableHttpRetry", Boolean.class, Boolean.FALSE);
			if (enabled) {
				HttpRetryServiceControl.start(context);
			} else {
				HttpRetryServiceControl.stop(context);
			}
		}
	}
}
