package com.renratro.passwordvault.util;

import android.content.Context;

import com.renratro.passwordvault.VaultSettings;

public final class MdnUtil {

    /**
     * The form in which a username or phone number (MDN) is sent: an email address trimmed and in
     * lower case, a phone number as its digits alone. Null stays null.
     */
    public static String format(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.contains("@") ? trimmed.toLowerCase() : trimmed.replaceAll("[^0-9]", "");
    }

    /**
     * The device id that goes with a phone number: its formatted digits.
     */
    public static String toDuid(String mdn) {
        return format(mdn);
    }

    /**
     * The phone number stored for this device, or null.
     */
    public static String getMdn(Context context) {
        return VaultSettings.mdn.get();
    }
}
