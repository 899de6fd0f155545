/*
 * Turns a stored value into a requested boxed type. A value already of that type, or null, is
 * returned as it is. Other values go through their trimmed text, except that Numbers are narrowed
 * or widened directly for Integer and Long.
 */
package com.renratro.android.lib.common.configuration;

/**
 * Converts a stored value, often the text of a settings file, to the asked type.
 */
public class TypeConverter {
    @SuppressWarnings("unchecked")
    public static <T> T convert(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return (T) value;
        }
        String text = value.toString().trim();
        if (type == String.class) {
            // String keeps the untrimmed text, unlike the other branches.
            return (T) value.toString();
        } else if (type == Boolean.class) {
            // Only "true", in any letter case, gives true; every other text gives false.
            return (T) Boolean.valueOf(text);
        } else if (type == Integer.class) {
            // A Number goes through intValue, so 3.9 becomes 3. Text that does not parse throws
            // NumberFormatException.
            return (T) Integer.valueOf(value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text));
        } else if (type == Long.class) {
            return (T) Long.valueOf(value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text));
        } else if (type == Float.class) {
            return (T) Float.valueOf(text);
        } else if (type == Double.class) {
            return (T) Double.valueOf(text);
        }
        throw new IllegalArgumentException("Cannot convert " + value.getClass().getName() + " to " + type.getName());
    }
}
