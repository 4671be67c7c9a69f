/*
 * Writes info and error messages to the Android log under one fixed tag; error also logs the stack
 * trace and turns a null message into the text "null".
 */
package log;

import android.util.Log;

/**
 * 日志输出
 */
public class LogTool {

    private static final String TAG = "ExamInvigilate";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
