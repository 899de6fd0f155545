/*
 * Returns the fixed literal text set through setText and ignores every log entry argument; before
 * any setText call it returns an empty string.
 */
package com.renratro.android.lib.log.format.command;

import com.renratro.android.lib.log.Level;

public class NoFormatCommand implements FormatCommandInterface {

	private String text = "";

	public void setText(String str) {
		text = str;
	}

	@Override
	public String format(String appName, String className, long timestamp,
			Level level, Object message, Throwable throwable) {
		return text;
	}

}
