/*
 * Resolves a scanned short link on the application's executor with one request that does not
 * follow redirects. A 3xx reply with a Location header gives the long URL, resolved against the
 * scanned link so relative locations work; any other reply keeps the scanned link. A long URL is
 * broadcast only if it contains the route and differs from the last one sent, until reset clears
 * that memory. Errors are only logged.
 */
package scan;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;

import java.net.HttpURLConnection;
import java.net.URL;

import common.BroadcastHelper;

/**
 * 把扫到的二维码短网址解析为长网址，并把含有指定路径的长网址广播出去
 */
public class QrLinkDispatcher {

    // 上一次广播的长网址
    private static String lastLongUrl;

    public static void reset() {
        lastLongUrl = null;
    }

    public static void dispatch(String link, String route) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                int code = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                String longUrl = code / 100 == 3 && location != null ? new URL(new URL(link), location).toString() : link;
                send(longUrl, route);
            } catch (Exception e) {
                log.LogTool.error(e);
            }
        });
    }

    /**
     * Synchronized because dispatch calls it from executor threads; the check and the update of
     * lastLongUrl must happen together, or two scans of one code could both broadcast.
     */
    private static synchronized void send(String longUrl, String route) {
        if (!longUrl.contains(route) || longUrl.equals(lastLongUrl)) {
            return;
        }
        lastLongUrl = longUrl;
        Intent intent = new Intent("exam_invigilate_long_url_get");
        intent.putExtra("KEY_PARAM_LONG_URL", longUrl);
        BroadcastHelper.sendBroadcast(intent);
    }
}
