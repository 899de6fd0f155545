/*
 * Scores a keyphrase from 0 to 3 for the registration strength meter, based on its length band and
 * a count of passed character checks.
 */
package com.renratro.passwordvault.keyphrase;

import com.renratro.passwordvault.util.StringUtils;

import java.util.Arrays;

public final class KeyphraseStrength
{
    /**
     * Returns 0 to 4, one point each for mixed case, a letter together with a digit, a special
     * character, and having no sequence as judged by StringUtils.hasSequence.
     */
    public static int countCharTypes(CharSequence input)
    {
        int charTypes = 0;

        if(StringUtils.hasUppercase(input) && StringUtils.hasLowercase(input)) {
            charTypes++;
        }

        if((StringUtils.hasLowercase(input) || StringUtils.hasUppercase(input)) && StringUtils.hasDigit(input)) {
            charTypes++;
        }

        if(StringUtils.hasSpecialChar(input)) {
            charTypes++;
        }

        char[] inputChars = StringUtils.toCharArray(input);
        if(!StringUtils.hasSequence(inputChars)) {
            charTypes++;
        }

        return charTypes;
    }

    public static int getStrength(CharSequence input) {
        int inputLength = input.length();
        // Under 3 characters scores 0, and 3 to 7 characters score 1 whatever the content.
        if(inputLength < 3) {
            return 0;
        } else if(inputLength <= 7 && inputLength >= 3) {
            return 1;
        } else if(inputLength <= 9 && inputLength > 7) {
            // For 8 or 9 characters, two checks give 2; "Abcdefgh1" passes mixed case and
            // letter-with-digit, so it scores 2.
            if(countCharTypes(input) < 2) {
                return 1;
            } else {
                return 2;
            }
        } else if(inputLength < 15 && inputLength >= 10) {
            // For 10 to 14 characters, three or more checks give 3, two give 2, fewer give 1.
            int charTypes = countCharTypes(input);
            if(charTypes >= 3) {
                return 3;
            } else if(charTypes == 2) {
                return 2;
            } else {
                return 1;
            }
        } else if(inputLength >= 15) {
            // From 15 characters on, a phrase with no sequence scores 3 outright; otherwise the
            // count decides, and it can no longer include the no-sequence point. The char copy is
            // zeroed right after the check.
            char[] inputChars = StringUtils.toCharArray(input);
            boolean hasSequence = StringUtils.hasSequence(inputChars);
            Arrays.fill(inputChars, (char) 0x0);

            if(!hasSequence) {
                return 3;
            }

            int charTypes = countCharTypes(input);

            if(charTypes >= 2) {
                return 3;
            } else if(charTypes == 1) {
                return 2;
            } else {
                return 1;
            }
        }

        return 0;
    }
}
