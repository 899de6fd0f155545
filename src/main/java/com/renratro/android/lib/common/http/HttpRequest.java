/*
 * Holds what HttpExecutor needs to open a connection: the method string fixed by each subclass,
 * the URL, the headers in the order they were added, and an optional proxy.
 */
package com.renratro.android.lib.common.http;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A request: method, URL, headers and an optional proxy.
 */
public abstract class HttpRequest {
    private final String method;
    private final String url;
    private final List<Header> headers = new ArrayList<Header>();
    private Proxy proxy;

    protected HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Proxy getProxy() {
        return proxy;
    }

    /**
     * This returns the live list, not a copy, so adding to it has the same effect as addHeader.
     */
    public List<Header> getHeaders() {
        return headers;
    }

    public void addHeader(Header header) {
        headers.add(header);
    }
}
