/*
 * Stores the app and exam version strings in the private app_prefs SharedPreferences file. apply
 * updates the values in memory at once and writes them to disk in the background. A read before
 * any save returns the empty default, which Version treats as invalid.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;

/**
 * 保存的版本信息
 */
public class AppPrefs {

    private static SharedPreferences prefs() {
        return BaseApplication.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void saveAppVersion(String version) {
        prefs().edit().putString("app_version", version).apply();
    }

    public static String getAppVersion() {
        return prefs().getString("app_version", "");
    }

    public static void saveExamVersion(String version) {
        prefs().edit().putString("exam_version", version).apply();
    }

    public static String getExamVersion() {
        return prefs().getString("exam_version", "");
    }
}
