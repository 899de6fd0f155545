/*
 * A PUT request, which can carry a body through EntityRequest.
 */
package com.renratro.android.lib.common.http;

public class HttpPut extends EntityRequest {
    public HttpPut(String url) {
        super("PUT", url);
    }
}
