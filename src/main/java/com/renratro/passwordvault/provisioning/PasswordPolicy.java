package com.renratro.passwordvault.provisioning;

import android.text.Editable;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.StringUtils;

import java.util.Arrays;

/**
 * Utility and decision making logic for password usage.
 */
public final class PasswordPolicy {

    /**
     * Determines whether a password is long enough, mixes character classes
     * and differs from the current password.
     */
    public static boolean isValidPassword(Editable editable) {
        if (editable == null) {
            return false;
        }
        int length = editable.length();
        // Checks run cheapest first. The reuse check derives a key, so it only runs once length
        // and character classes pass.
        return isLongEnough(length) && hasMixedCharacterClasses(editable) && !isReusedPassword(editable);
    }

    /**
     * Determines whether a password meets the acceptable criteria.
     */
    public static boolean isAcceptablePassword(Editable editable) {
        if (editable == null) {
            return false;
        }
        return isLongEnough(editable.length()) && hasMixedCharacterClasses(editable);
    }

    /**
     * Each character counts toward one class at most, and symbols and spaces are ignored. The
     * editable must not be null. For example, "abcDEF123" passes and "abcdefghi" fails.
     */
    public static boolean hasMixedCharacterClasses(Editable editable) {
        int length = editable.length();
        boolean hasLowerCase = false;
        boolean hasUpperCase = false;
        boolean hasDigit = false;
        for (int i = 0; i < length; i++) {
            char next = editable.charAt(i);
            if(Character.isLowerCase(next)) hasLowerCase = true;
            else if(Character.isUpperCase(next)) hasUpperCase = true;
            else if(Character.isDigit(next)) hasDigit = true;
        }
        return hasLowerCase && hasUpperCase && hasDigit;
    }

    /**
     * 8 characters fail and 9 pass.
     */
    public static boolean isLongEnough(int length) {
        // Current password min length is 9
        return (length >= 9);
    }

    /**
     * The password is reused if it can decrypt the stored verification value.
     */
    public static boolean isReusedPassword(Editable editable) {
        String encryptedValue = VaultSettings.verification.get();
        // Without a stored verification value nothing can match, so no password counts as reused.
        if (encryptedValue == null) {
            return false;
        }
        char[] password = StringUtils.toCharArray(editable);
        byte[] key = CryptoUtil.deriveKey(password);
        String decrypted = CryptoUtil.decryptString(encryptedValue, key);
        // Wipe the password and key copies after decrypting and before returning, so they don't
        // linger in memory.
        Arrays.fill(password, '\0');
        Arrays.fill(key, (byte) 0);
        return decrypted != null;
    }
}
