/*
 * A GET request, which HttpExecutor sends without a body.
 */
package com.renratro.android.lib.common.http;

public class HttpGet extends HttpRequest {
    public HttpGet(String url) {
        super("GET", url);
    }
}
