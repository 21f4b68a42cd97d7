/*
 * Plain holder for a response's status, body, headers and cached image path, with one success
 * test.
 */
package oms.mmc.util.http;

import java.util.List;
import java.util.Map;

/**
 * What HttpUtils read back: status (-1 when nothing came), body, headers, and for images the
 * cached file's path.
 */
public class SimpleHttpResponse {
    public String url;
    public String content;
    public Map<String, List<String>> headers;
    public int responseCode = -1;
    public String imagePath;

    public boolean isSuccess() {
        // Only 2xx counts as success; the initial -1 and any 3xx redirect both count as failure.
        return responseCode >= 200 && responseCode < 300;
    }
}
