/*
 * Holds the optional body of a POST, PUT or PATCH request. HttpExecutor writes the body, and its
 * Content-Type, only when it is not null.
 */
package com.renratro.android.lib.common.http;

/**
 * A request that may carry a body.
 */
public abstract class EntityRequest extends HttpRequest {
    private RequestBody body;

    protected EntityRequest(String method, String url) {
        super(method, url);
    }

    public RequestBody getBody() {
        return body;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }
}
