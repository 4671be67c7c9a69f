/*
 * Receives either the response body with the first value of each header, or the failure that
 * stopped the request.
 */
package net;

import java.util.Map;

/**
 * 网络请求的结果回调，在主线程调用
 */
public interface RequestCallback {
    void onResponse(String body, Map<String, String> headers);

    void onError(Throwable error);
}
