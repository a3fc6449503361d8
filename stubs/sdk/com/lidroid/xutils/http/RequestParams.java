// Replacement for xUtils 2 (com.lidroid.xutils): headers and query-string parameters of one request. The query
// parameters go into the URL (for GET and POST alike), encoded with the charset given to the constructor.
package com.lidroid.xutils.http;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final String charset;
    private final List<Map.Entry<String, String>> headers = new ArrayList<Map.Entry<String, String>>();
    private List<Map.Entry<String, String>> queryStringParams;

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }

    public void addHeader(String name, String value) {
        headers.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value));
    }

    public List<Map.Entry<String, String>> getHeaders() {
        return headers;
    }

    public void addQueryStringParameter(String name, String value) {
        if (queryStringParams == null) {
            queryStringParams = new ArrayList<Map.Entry<String, String>>();
        }
        queryStringParams.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value));
    }

    /** The query parameters as name=value pairs, or null when none was added. */
    public List<Map.Entry<String, String>> getQueryStringParams() {
        return queryStringParams;
    }
}
