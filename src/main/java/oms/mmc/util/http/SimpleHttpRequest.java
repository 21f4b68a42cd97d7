/*
 * Mutable description of one request: public fields for URL, headers and timeouts, plus form
 * parameters that keep their insertion order and are rendered by getEncodedParams.
 */
package oms.mmc.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plain request for HttpUtils: URL, headers, form parameters and timeouts (negative = the
 * connection's default).
 */
public class SimpleHttpRequest {
    public String url;
    /**
     * A HashMap, so header order is not kept, unlike the order of params.
     */
    public Map<String, String> headers = new HashMap<>();
    public int connectTimeout = -1;
    public int readTimeout = -1;
    /**
     * A LinkedHashMap keeps insertion order; adding the same name again replaces its value but
     * keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public SimpleHttpRequest(String url) {
        this.url = url;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    /** "a=1&b=2", URL-encoded in UTF-8; "" when there are none. */
    public String getEncodedParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Name and value are both form-encoded, so a space becomes '+'; a null value
                // becomes empty, e.g. q="a b" and x=null give "q=a+b&x=".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
