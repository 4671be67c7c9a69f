/*
 * Subclasses override only the button they care about; both methods do nothing by default.
 */
package callback;

import android.view.View;

/**
 * 对话框按钮的回调，默认不做处理
 */
public class AlertCallbackAdapter {

    public void onConfirm(String dialogTag, View view) {
    }

    public void onCancel(String dialogTag, View view) {
    }
}
