/*
 * Orders two longs as negative, zero or positive, avoiding the overflow that subtracting them
 * could cause.
 */
package com.renratro.android.lib.common.util;

public class NumberComparisons {
    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }
}
