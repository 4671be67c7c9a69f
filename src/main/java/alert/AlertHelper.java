/*
 * Builds the app-update dialog with its message text from resources and shows it through the given
 * fragment manager. The tag is handed back to the callback, so one callback can tell dialogs
 * apart.
 */
package alert;

import android.content.res.Resources;

import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.fragment.dialog.UpdateAppDialogFragment;

import callback.AlertCallbackAdapter;
import cn.touchv.xianshangkao.R;

/**
 * 弹出提示框
 */
public class AlertHelper {

    public static void showUpdateAlert(Resources res, FragmentManager fm, String tag, boolean showGD, AlertCallbackAdapter callback) {
        UpdateAppDialogFragment alert = UpdateAppDialogFragment.newInstance(res.getString(R.string.alert_update_app_message), showGD);
        alert.setCallback(callback);
        alert.show(fm, tag);
    }
}
