package com.renratro.android.lib.log;

import android.util.Log;

/**
 * Log levels, lowest first, with their android.util.Log priorities.
 */
public enum Level {
	DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

	final int priority;

	Level(int priority) {
		this.priority = priority;
	}
}
