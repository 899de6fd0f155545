/*
 * Builds each log line from format commands and hands it to android.util.Log under one tag. Every
 * level method, including the one-argument log, goes through log(Level, ...). That method checks
 * the level against PropertyConfigurator.rootLevel, dropping lower levels before any formatting.
 * It then joins the category part, the separator and the message, and appends the throwable's
 * trace when there is one.
 */
package com.renratro.android.lib.log;

import android.util.Log;

import com.renratro.android.lib.log.format.command.CategoryFormatCommand;
import com.renratro.android.lib.log.format.command.FormatCommandInterface;
import com.renratro.android.lib.log.format.command.NoFormatCommand;
import com.renratro.android.lib.log.format.command.ThrowableFormatCommand;

import java.util.Locale;

/**
 * Writes printf-style messages to android.util.Log as "Category: message", followed by the stack
 * trace of a throwable.
 */
public class Logger {
	static final String TAG = "vault";

	private final String category;
	private final FormatCommandInterface categoryCommand = new CategoryFormatCommand();
	private final NoFormatCommand separatorCommand = new NoFormatCommand();
	private final FormatCommandInterface throwableCommand = new ThrowableFormatCommand();

	Logger(String category) {
		this.category = category;
		separatorCommand.setText(": ");
	}

	public boolean isInfoEnabled() {
		return isEnabled(Level.INFO);
	}

	private boolean isEnabled(Level level) {
		// The enum order is DEBUG < INFO < WARN < ERROR, so with rootLevel at DEBUG every level
		// passes.
		return level.compareTo(PropertyConfigurator.rootLevel) >= 0;
	}

	public void log(Level level, String format, Throwable throwable, Object... args) {
		if (!isEnabled(level)) {
			return;
		}
		// With no args the format text is logged as it is, so a % in it is not treated as a
		// placeholder. With args, a pattern that does not fit them makes String.format throw.
		// Locale.US keeps the number formatting the same on every device.
		String message = args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
		// The time is read once so that every command formats the same timestamp.
		long now = System.currentTimeMillis();
		String line = categoryCommand.format(TAG, category, now, level, message, throwable)
				+ separatorCommand.format(TAG, category, now, level, message, throwable) + message;
		if (throwable != null) {
			// The trace goes on the following lines of the same Log call, so it stays under the
			// same tag and priority.
			line += "\n" + throwableCommand.format(TAG, category, now, level, message, throwable);
		}
		Log.println(level.priority, TAG, line);
	}

	public void debug(String format, Object... args) {
		log(Level.DEBUG, format, null, args);
	}

	/**
	 * A Throwable given right after the format binds to this overload, not to args. So debug("%s",
	 * e) logs the text "%s" followed by the trace of e.
	 */
	public void debug(String format, Throwable throwable, Object... args) {
		log(Level.DEBUG, format, throwable, args);
	}

	public void info(String format, Object... args) {
		log(Level.INFO, format, null, args);
	}

	public void info(String format, Throwable throwable, Object... args) {
		log(Level.INFO, format, throwable, args);
	}

	public void warn(String format, Object... args) {
		log(Level.WARN, format, null, args);
	}

	public void warn(String format, Throwable throwable, Object... args) {
		log(Level.WARN, format, throwable, args);
	}

	public void error(String format, Object... args) {
		log(Level.ERROR, format, null, args);
	}

	public void error(String format, Throwable throwable, Object... args) {
		log(Level.ERROR, format, throwable, args);
	}

	/** Another name that callers use: log = info. */
	public void log(String format, Object... args) {
		info(format, args);
	}
}
