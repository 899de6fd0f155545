package com.renratro.passwordvault.util;

import android.text.Editable;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.spongycastle.util.encoders.Base64;

public class StringUtils {

    private static final Pattern UPPERCASE_PATTERN = Pattern.compile(".*[A-Z].*");
    private static final Pattern LOWERCASE_PATTERN = Pattern.compile(".*[a-z].*");
    private static final Pattern DIGIT_PATTERN = Pattern.compile(".*\\d.*");

    private static final Pattern SPECIAL_PATTERN = Pattern.compile(".*[~!.......].*");

    public static char[] toCharArray(CharSequence seq) {
        if (seq == null) {
            return null;
        }
        int count = seq.length();
        char[] content = new char[count];
        for (int i = 0; i < count; i++) {
            content[i] = seq.charAt(i);
        }
        return content;
    }

    public static boolean contentEquals(CharSequence v1, CharSequence v2) {
        // Returns false when either side is null, even when both are null.
        if (v1 == null || v2 == null) {
            return false;
        }
        int length = v1.length();
        if (length != v2.length()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (v1.charAt(i) != v2.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public static boolean equalsIgnoreCase(char[] v1, char[] v2) {
        if (v1 == null || v2 == null) {
            return false;
        }
        int length = v1.length;
        if (length != v2.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            // Compares character by character after toLowerCase, so the lengths must match
            // exactly.
            if (Character.toLowerCase(v1[i]) != Character.toLowerCase(v2[i])) {
                return false;
            }
        }
        return true;
    }

    public static String extractDigits(String src) {
        if (src == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0, len = src.length(); i < len; i++) {
            char c = src.charAt(i);
            // Character.isDigit also accepts non-ASCII digits, and they are kept as they are.
            if (Character.isDigit(c)) {
                builder.append(c);
            }
        }

        // Returns null rather than an empty string when there are no digits.
        return builder.length() != 0 ? builder.toString() : null;
    }

    /*
    *  Sequence forward, reverse, or on sequence, of same characters
    *  Ascii-based, it supports any UTF-16(ASCII characters)
    */
    public static boolean hasSequence(char[] seq) {
        // True on three equal chars ("aaa"), three ascending ("abc", "123") or three descending
        // ("cba"). Fewer than three chars gives false, and a null array throws.
        for (int i = 0; i < seq.length; i++) {

            char first = seq[i];

            int i2 = i + 1;
            if (i2 >= seq.length) {
                return false;
            }
            char second = seq[i2];

            int i3 = i + 2;
            if (i3 >= seq.length) {
                return false;
            }
            char third = seq[i3];
            if (first == second && second == third) {
                return true;
            }

            int diff1 = first - second;
            int diff2 = second - third;
            if (diff1 == 1 && diff2 == 1) {
                // reverse
                return true;
            } else if (diff1 == -1 && diff2 == -1) {
                // forward
                return true;
            }
        }
        return false;
    }

    public static boolean hasUppercase(CharSequence seq) {
        // matches() must cover the whole input, hence the leading and trailing ".*".
        return UPPERCASE_PATTERN.matcher(seq).matches();
    }

    public static boolean hasLowercase(CharSequence seq) {
        return LOWERCASE_PATTERN.matcher(seq).matches();
    }

    public static boolean hasDigit(CharSequence seq) {
        return DIGIT_PATTERN.matcher(seq).matches();
    }

    public static boolean hasSpecialChar(CharSequence seq) {
        return SPECIAL_PATTERN.matcher(seq).matches();
    }

    /**
     * A word begins at a letter or digit. Counting stops once maxNumber is reached, so the result
     * never exceeds maxNumber when maxNumber is 1 or more. Example: "hi there" gives 2.
     */
    public static int countWords(String s, int maxNumber) {
        if (s == null) {
            return 0;
        }

        int count = 0;
        boolean word = false;
        int endIndex = s.length();
        for (int i = 0; i < endIndex; i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c) && !word) {
                count++;
                if (count >= maxNumber) {
                    return count;
                }
                word = true;
            } else if (!Character.isLetterOrDigit(c) && word) {
                word = false;
            }
        }
        return count;
    }

    public static boolean containsWhitespace(Editable editable) {
        if(editable == null) return false;

        for(int i = 0, length = editable.length(); i < length; i++) {
            // isSpaceChar checks Unicode space separators only, so tabs and line breaks are not
            // detected.
            if(Character.isSpaceChar(editable.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static String toBase64String(byte[] bytes) {
        if (bytes == null) return null;  // TODO: should throw NPE?
        return new String(Base64.encode(bytes), StandardCharsets.UTF_8);
    }

    public static byte[] fromBase64(String base64) {
        if (base64 == null) return null; // TODO: should throw NPE?
        return Base64.decode(base64);
    }

    /**
     * pos is the 1-based position of the next character in "(XXX) XXX-XXXX". Separators are
     * inserted when missing, other characters are skipped, and input after 14 positions is
     * dropped. Example: "5551234567" gives "(555) 123-4567"; "555" gives "(555".
     */
    public static String formatPhoneNumber(String string) {
        if (string == null) return null;

        StringBuilder out = new StringBuilder();
        int pos = 1;
        int length = string.length();
        for (int i = 0; i < length && pos <= 14; i++) {
            char ch = string.charAt(i);

            switch (pos) {
                case 1:
                    if (ch == '(') {
                        out.append('(');
                        pos = 2;
                    } else if (Character.isDigit(ch)) {
                        out.append('(');
                        out.append(ch);
                        pos = 3;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    if (Character.isDigit(ch)) {
                        out.append(ch);
                        pos++;
                    }
                    break;
                case 5:
                    if (ch == ')') {
                        out.append(')');
                        pos = 6;
                    } else if (ch == ' ') {
                        out.append(") ");
                        pos = 7;
                    } else if (Character.isDigit(ch)) {
                        out.append(')');
                        out.append(' ');
                        out.append(ch);
                        pos = 8;
                    }
                    break;
                case 6:
                    if (ch == ' ') {
                        out.append(' ');
                        pos = 7;
                    } else if (Character.isDigit(ch)) {
                        out.append(' ');
                        out.append(ch);
                        pos = 8;
                    }
                    break;
                case 7:
                case 8:
                case 9:
                    if (Character.isDigit(ch)) {
                        out.append(ch);
                        pos++;
                    }
                    break;
                case 10:
                    if (ch == '-') {
                        out.append('-');
                        pos = 11;
                    } else if (Character.isDigit(ch)) {
                        out.append('-');
                        out.append(ch);
                        pos = 12;
                    }
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                    if (Character.isDigit(ch)) {
                        out.append(ch);
                        pos++;
                    }
                    break;
            }
        }
        return out.toString();
    }

}
