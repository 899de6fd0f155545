/*
 * A request body held in a fixed byte array. Its length is the array size, and writeTo sends the
 * whole array in a single write. The one-argument constructor sends application/octet-stream,
 * while subclasses such as StringRequestBody pass their own type.
 */
package com.renratro.android.lib.common.http;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayRequestBody implements RequestBody {
    private final byte[] bytes;
    private final String contentType;

    public ByteArrayRequestBody(byte[] bytes) {
        this(bytes, "application/octet-stream");
    }

    protected ByteArrayRequestBody(byte[] bytes, String contentType) {
        this.bytes = bytes;
        this.contentType = contentType;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes);
    }

    @Override
    public long getContentLength() {
        return bytes.length;
    }
}
