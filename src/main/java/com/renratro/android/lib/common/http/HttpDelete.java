/*
 * A DELETE request, which carries no body because it is not an EntityRequest.
 */
package com.renratro.android.lib.common.http;

public class HttpDelete extends HttpRequest {
    public HttpDelete(String url) {
        super("DELETE", url);
    }
}
