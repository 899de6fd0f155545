/*
 * Renders a log entry's throwable through ThrowableUtil.format and ignores the other arguments.
 */
package com.renratro.android.lib.log.format.command;

import com.renratro.android.lib.common.util.ThrowableUtil;
import com.renratro.android.lib.log.Level;

public class ThrowableFormatCommand implements FormatCommandInterface {

	@Override
	public String format(String appName, String className, long timestamp,
			Level level, Object message, Throwable throwable) {

		String result = "";

		// With no throwable the result is an empty string, never null.
		if (throwable != null) {
			result = ThrowableUtil.format(throwable);
		}

		return result;
	}

}
