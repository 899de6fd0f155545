/*
 * Serializes a value of T to a stream and names its content type.
 */
package com.renratro.android.lib.common.http.rest;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBodyWriter<T>
{
	String getContentType();
	void write(T object, OutputStream os) throws IOException;
}
