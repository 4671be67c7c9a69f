/*
 * Sends exam server requests over HttpURLConnection on the calling thread and posts the outcome to
 * the main thread through a RequestCallback. Each public method builds a path relative to the
 * application's server URL, URL-encodes its parameters and calls request. request blocks until the
 * response is read or fails, so it must be called off the main thread. One of onResponse or
 * onError is posted for each call.
 */
package net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.bravano.vvportal.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考试服务器的请求：在调用线程上执行，结果回调到主线程
 */
public class RequestWorker {

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both count as
        // offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // 获取上传照片用的临时密钥
    public static void getStsToken(RequestCallback callback) {
        request("GET", "sts/token", callback);
    }

    // 获取学科的考试信息；带场次ID时为老师给该考生签到
    public static void getSubjectInfo(String subId, String sessionId, RequestCallback callback) {
        // The sessionId parameter is added only when it is non-null.
        request("GET", "exam/subject?subId=" + encode(subId)
                + (sessionId == null ? "" : "&sessionId=" + encode(sessionId)), callback);
    }

    public static void getSessionInfo(String sessionId, RequestCallback callback) {
        request("GET", "exam/session?sessionId=" + encode(sessionId), callback);
    }

    public static void getSignedStudents(String sessionId, RequestCallback callback) {
        request("GET", "exam/session/signed?sessionId=" + encode(sessionId), callback);
    }

    // 交卷
    public static void submitExam(String subId, RequestCallback callback) {
        request("POST", "exam/submit?subId=" + encode(subId), callback);
    }

    /**
     * A null value or an encoding failure yields an empty string, so the request still goes out,
     * with an empty parameter.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void request(String method, String path, RequestCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(BaseApplication.instance.serverUrl + path).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 becomes an IOException, so the caller gets onError
            // with the code and path, for example "HTTP 404 exam/session?sessionId=...".
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + path);
            }
            String body;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                // The body is always decoded as UTF-8, whatever charset the response declares.
                body = out.toString("UTF-8");
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key, which is skipped
                // here; a header with several values keeps only its first.
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            main.post(() -> callback.onResponse(body, headers));
        } catch (Exception e) {
            main.post(() -> callback.onError(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
