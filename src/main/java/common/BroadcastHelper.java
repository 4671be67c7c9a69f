/*
 * Wraps LocalBroadcastManager bound to the application instance, so broadcasts stay inside this
 * process and every call needs BaseApplication.onCreate to have run. A receiver must be
 * unregistered with the same object that was registered.
 */
package common;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.BaseApplication;

/**
 * 应用内的广播
 */
public class BroadcastHelper {

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(BaseApplication.instance).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(BaseApplication.instance).unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }
}
