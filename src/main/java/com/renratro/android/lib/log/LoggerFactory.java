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

	public static Logger a(String category) {
		return getLogger(category);
	}

	public static Logger a(Class<?> clazz) {
		return getLogger(clazz);
	}
}
