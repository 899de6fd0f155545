package com.renratro.android.lib.common.util;

import com.renratro.android.lib.common.http.Header;

import java.util.List;

/**
 * Header list helpers; names compare without case, as HTTP header names do.
 */
public class HeaderUtils {
    /**
     * Adds the header, replacing any header of the same name.
     */
    public static void add(List<Header> headers, Header header) {
        Header old = findHeader(headers, header.getName());
        if (old != null) {
            headers.remove(old);
        }
        headers.add(header);
    }

    public static void addHeader(List<Header> headers, Header header) {
        add(headers, header);
    }

    public static Header findHeader(List<Header> headers, String name) {
        if (headers != null) {
            for (Header header : headers) {
                if (header.getName() != null && header.getName().equalsIgnoreCase(name)) {
                    return header;
                }
            }
        }
        return null;
    }

    /**
     * The value of the first header of that name, or null.
     */
    public static String getHeader(Header[] headers, String name) {
        if (headers != null) {
            for (Header header : headers) {
                if (header.getName() != null && header.getName().equalsIgnoreCase(name)) {
                    return header.getValue();
                }
            }
        }
        return null;
    }
}
