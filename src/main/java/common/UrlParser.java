/*
 * Splits a URL's query string into a table of decoded keys and values.
 */
package common;

import java.net.URI;
import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * 网址解析
 */
public class UrlParser {

    /**
     * 网址的查询参数；没有参数或网址无效时返回null
     */
    public static Hashtable<String, String> parseParams(String url) {
        try {
            // The raw query is split before decoding, so an encoded %26 stays inside its value.
            // Example: ?a=1&b=x%20y&c&=z gives a=1, b=x y and c empty; =z is dropped because its
            // key is empty, and a repeated key keeps its last value.
            String query = new URI(url).getRawQuery();
            if (query == null || query.isEmpty()) {
                return null;
            }
            Hashtable<String, String> params = new Hashtable<>();
            for (String pair : query.split("&")) {
                int idx = pair.indexOf('=');
                String key = idx < 0 ? pair : pair.substring(0, idx);
                if (!key.isEmpty()) {
                    params.put(URLDecoder.decode(key, "UTF-8"),
                            idx < 0 ? "" : URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                }
            }
            return params;
        } catch (Exception e) {
            return null;
        }
    }
}
