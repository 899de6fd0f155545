/*
 * Returns true only for a non-null string of exactly ten characters.
 */
package com.renratro.passwordvault.util;

public class LengthValidator {

    public static boolean isTenDigits(String value) {
        return value != null
                && !value.isEmpty()
                && value.length()==10;
    }
}
