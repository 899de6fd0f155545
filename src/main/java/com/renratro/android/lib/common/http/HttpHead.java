/*
 * A HEAD request, which HttpExecutor sends without a body.
 */
package com.renratro.android.lib.common.http;

public class HttpHead extends HttpRequest {
    public HttpHead(String url) {
        super("HEAD", url);
    }
}
