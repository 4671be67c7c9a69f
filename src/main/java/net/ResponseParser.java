/*
 * Turns a response body into a JSONObject, returning null for a null or blank body and throwing
 * JSONException for text that is not a JSON object. The headers are passed in but not read, and
 * parseExamResponse simply delegates.
 */
package net;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 服务器响应的解析
 */
public class ResponseParser {

    /**
     * 响应体的JSON对象；没有响应体时返回null
     */
    public static JSONObject parseResponse(String body, Map<String, String> headers) throws JSONException {
        if (body == null || body.trim().isEmpty()) {
            return null;
        }
        return new JSONObject(body);
    }

    public static JSONObject parseExamResponse(String body, Map<String, String> headers) throws JSONException {
        return parseResponse(body, headers);
    }
}
