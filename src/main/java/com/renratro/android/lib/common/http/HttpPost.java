/*
 * A POST request, which can carry a body through EntityRequest.
 */
package com.renratro.android.lib.common.http;

public class HttpPost extends EntityRequest {
    public HttpPost(String url) {
        super("POST", url);
    }
}
