/*
 * A PATCH request, which can carry a body through EntityRequest.
 */
package com.renratro.android.lib.common.http;

public class HttpPatch extends EntityRequest {
    public HttpPatch(String url) {
        super("PATCH", url);
    }
}
