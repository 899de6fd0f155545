/*
 * Renders a log entry's category for a %c pattern, trimming it through
 * PropertyConfigurator.applyPrecision unless precision is -1. setPrecision must run before format
 * for a parsed specifier to apply.
 */
package com.renratro.android.lib.log.format.command;

import android.util.Log;

import com.renratro.android.lib.log.Level;
import com.renratro.android.lib.log.PropertyConfigurator;

public class CategoryFormatCommand implements FormatCommandInterface {

	// -1 for no trim, else value of precision specifier
	private int precision = 1;

	@Override
	public String format(String appName, String category, long timestamp,
			Level level, Object message, Throwable throwable) {
		// A null category yields an empty string, not null.
		String result = "";
		if (category != null) {
			if (precision != -1) {
				result = PropertyConfigurator.applyPrecision(category, precision);
			} else {
				result = category;
			}
		}
		return result;
	}

	/**
	 * Sets the precision specifier for the category pattern.
	 */
	public void setPrecision(String str) {
		try {
			// On a NumberFormatException, precision keeps its previous value, which starts at 1.
			precision = Integer.parseInt(str);
			Log.i("microlog", "Precision specifier for %c is " + precision);
		} catch (NumberFormatException e) {
			Log.e("microlog",
					"Failed to parse the specifier for the %c pattern.", e);
		}
	}

}
