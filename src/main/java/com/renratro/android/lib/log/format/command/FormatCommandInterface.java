package com.renratro.android.lib.log.format.command;

import com.renratro.android.lib.log.Level;

/**
 * One piece of a formatted log line.
 */
public interface FormatCommandInterface {
	String format(String appName, String category, long timestamp, Level level, Object message, Throwable throwable);
}
