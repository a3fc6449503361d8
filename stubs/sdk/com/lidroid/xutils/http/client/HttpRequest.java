// Replacement for xUtils 2 (com.lidroid.xutils): holds the HttpMethod enum that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
