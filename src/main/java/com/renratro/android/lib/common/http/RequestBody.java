package com.renratro.android.lib.common.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body; a content length of -1 means unknown.
 */
public interface RequestBody {
    String getContentType();

    void writeTo(OutputStream out) throws IOException;

    long getContentLength();
}
