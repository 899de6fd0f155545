/*
 * Formats and parses millisecond-precision timestamps in UTC, sharing one formatter per instance.
 */
package com.renratro.android.lib.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO-8601 dates in UTC ("2020-01-31T12:00:00.000Z"). parse gives null for text it can't read.
 */
public class UtcDateFormat {
    /**
     * Locale.US keeps the digits ASCII whatever the device locale. The Z is a literal, so text
     * ending in an offset such as +01:00 fails to parse and gives null.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    public UtcDateFormat() {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * SimpleDateFormat is not thread-safe, so both methods lock this instance. Parsing stays
     * lenient, so a month of 13 rolls into the next year instead of failing.
     */
    public synchronized String format(Date date) {
        return format.format(date);
    }

    public synchronized Date parse(String text) {
        try {
            return text == null ? null : format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
