package com.renratro.android.lib.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Renders a throwable's full stack trace, including its causes, into a String by printing it into
 * an in-memory writer. A null throwable throws NullPointerException.
 */
public class ThrowableUtil {
    /**
     * The stack trace as text.
     */
    public static String format(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
