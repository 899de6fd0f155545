package com.renratro.android.lib.log;

/**
 * Hands out loggers by class or category name.
 */
public class LoggerFactory {
	public static Logger getLogger(String category) {
		return new Logger(category);
	}

	public static Logger getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}
}
