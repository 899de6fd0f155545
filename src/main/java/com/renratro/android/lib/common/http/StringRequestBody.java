/*
 * The text is encoded as UTF-8 once, at construction, so the length is a byte count. For example,
 * "é" counts as 2.
 */
package com.renratro.android.lib.common.http;

import java.io.UnsupportedEncodingException;

/**
 * A UTF-8 text body.
 */
public class StringRequestBody extends ByteArrayRequestBody {
    public StringRequestBody(String text) throws UnsupportedEncodingException {
        super(text.getBytes("UTF-8"), "text/plain; charset=UTF-8");
    }
}
