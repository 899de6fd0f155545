package com.renratro.passwordvault.notification;

import android.text.TextUtils;

public final class NotificationTextUtils {
    /**
     * Returns defaultValue if it is non-empty, otherwise value if it is non-empty, otherwise "Default".
     *
     * @param value        The String used when defaultValue is null or empty.
     * @param defaultValue The String returned whenever it is non-null and non-empty.
     * @return defaultValue, value or "Default"
     */
    public static String firstNonEmpty(String value, String defaultValue) {
        // ("a", "b") gives "b"; ("a", "") gives "a"; ("", null) gives "Default".
        boolean valueIsEmpty = TextUtils.isEmpty(value);
        return !TextUtils.isEmpty(defaultValue) ? defaultValue : valueIsEmpty ? "Default" : value;
    }
}
