/*
 * Holds what HttpClient needs for one call: the client reads fullUrl as the address and, for POST,
 * encodedParams as the body. Parameters keep the order they were added in, because the builder
 * collects them in a LinkedHashMap.
 */
package com.velviria.base.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: a URL, a method (GET or POST) and its parameters. GET sends the parameters in the
 * query, POST as a form body.
 */
public class HttpRequest {
    public static final int GET = 0;
    public static final int POST = 1;

    public final String url;
    public final int method;
    public final Map<String, Object> params;

    private HttpRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.params = builder.params;
    }

    /** The parameters as "a=1&b=2", URL-encoded; null values are left out. */
    public String encodedParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Both keys and values are encoded, values through String.valueOf: {"q": "a b", "n":
            // 3} gives "q=a+b&n=3".
            sb.append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
        }
        return sb.toString();
    }

    /** The URL to open: for GET the parameters are added to the query. */
    public String fullUrl() {
        String query = encodedParams();
        // POST keeps the bare URL because its parameters go in the body, and an empty query adds
        // no stray '?'.
        if (method != GET || query.isEmpty()) {
            return url;
        }
        // A URL that already has a query is extended with '&': "/x?a=1" plus "b=2" gives
        // "/x?a=1&b=2".
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final String url;
        /**
         * GET unless setMethod is called.
         */
        private int method = GET;
        private Map<String, Object> params = new LinkedHashMap<>();

        public Builder(String url) {
            this.url = url;
        }

        public Builder addParams(Map<String, Object> params) {
            if (params != null) {
                // A key already present is overwritten by the later value.
                this.params.putAll(params);
            }
            return this;
        }

        public void setParams(Map<String, Object> params) {
            // Replaces rather than merges: earlier parameters are dropped before the new ones are
            // copied in, and null leaves the map empty.
            this.params = new LinkedHashMap<>();
            addParams(params);
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
