/*
 * Parses header-style address strings, such as a quoted display name followed by an address in
 * angle brackets. Most helpers first cut out the bracketed part with extractBracketed, then take a
 * display name, a domain brand or a host from it. A value containing a comma counts as several
 * addresses and yields no sender name.
 */
package com.renratro.passwordvault.emailscanner;

import com.renratro.passwordvault.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;

class EmailAddressUtils {

    /**
     * Upper-cases only the first character; an empty string throws, so callers must pass non-empty
     * text, as extractDisplayName ensures.
     */
    static String capitalize(final String value) {
        StringBuilder stringBuilder = new StringBuilder(value);
        stringBuilder.replace(0, 1, String.valueOf(value.charAt(0)).toUpperCase());
        return stringBuilder.toString();
    }

    /**
     * Extracts the sender name from an email address. If the value holds multiple addresses this returns null.
     * If the email address has a display name return that, otherwise return the brand name of the address domain.
     */
    static String extractSenderName(final String from) {

        final String result;
        if (from == null || from.length() <= 0 || !isSingleAddress(from)) {

            result = null;
        } else {

            final String displayName = extractDisplayName(from);
            if (displayName == null) {

                result = extractDomain(from);
            } else {

                result = displayName;
            }
        }

        return result;
    }

    /**
     * Extracts the domain name from an email address
     */
    static String extractDomain(final String email) {

        String domain = null;
        if (email != null && email.length() > 0) {
            domain = extractBracketed(email);
            final int atSign = domain.indexOf("@");
            if (atSign >= 0 && domain.length() > atSign) {

                final String d = domain.substring(atSign + 1).trim();
                domain = AppUtils.getBrandName(d);
            }
        }

        return domain;
    }

    /**
     * Extracts the display name for an email address if one exists
     */
    static String extractDisplayName(final String from) {

        if (from == null || from.length() <= 0) {

            return null;
        } else {

            int openTag = from.indexOf("<");
            // Both -1 and 0 give null: a bracket at the very start means no name precedes the
            // address.
            if (openTag <= 0) {

                return null;
            }

            String displayName = from.substring(0, openTag).trim();
            int firstQuote = displayName.indexOf("\"");
            int lastQuote = displayName.lastIndexOf("\"");
            if (firstQuote >= 0 && displayName.length() > firstQuote && lastQuote > firstQuote) {

                displayName = displayName.substring(firstQuote + 1, lastQuote);
            }

            if (displayName.isEmpty()) {

                return null;
            }

            displayName = EmailAddressUtils.capitalize(displayName);
            return displayName;
        }
    }

    static String extractAddress(final String from) {

        return extractBracketed(from);
    }

    /**
     * Extracts the host portion from an email address
     */
    static String extractHost(final String from) {
        String host = extractBracketed(from);
        if (host != null && host.length() > 0) {
            try {
                // The bracketed address is passed through ensureHttps and parsed as a URL for its
                // host; if parsing throws, the bracketed text itself is returned.
                host = new URL(AppUtils.ensureHttps(host)).getHost();
            } catch (MalformedURLException e) {
            }
            return host;
        }

        return null;
    }

    static boolean isSingleAddress(final String from) {

        if (from == null || from.isEmpty()) {

            return false;
        }

        final int count = from.length();
        // A comma anywhere, even inside a quoted display name, counts as more than one address.
        for (int i = 0; i < count; i++) {
            if (from.charAt(i) == ',') {

                return false;
            }
        }

        return true;
    }

    private static String extractBracketed(final String address) {
        if (address == null || address.length() <= 0) {

            return null;
        }

        String addressValue = address;
        final int openTag = addressValue.indexOf("<");
        final int closeTag = addressValue.lastIndexOf(">");
        if (openTag >= 0 && addressValue.length() > 1 && closeTag >= openTag) {
            addressValue = addressValue.substring(openTag + 1, closeTag).trim();
        }
        return addressValue;
    }
}
