package com.renratro.android.lib.log;

/**
 * Logging settings: the lowest level written, and the category trim.
 */
public class PropertyConfigurator {
	static final Level rootLevel = Level.DEBUG;

	/**
	 * Keeps the last precision dot-separated parts of a category: ("a.b.C", 2) gives "b.C".
	 */
	public static String applyPrecision(String category, int precision) {
		if (precision <= 0) {
			return category;
		}
		int index = category.length();
		for (int i = 0; i < precision && index > 0; i++) {
			index = category.lastIndexOf('.', index - 1);
			if (index < 0) {
				return category;
			}
		}
		return category.substring(index + 1);
	}
}
