/*
 * Dialog that shows the update message and calls back on confirm or cancel. The message and showGD
 * are kept in the arguments bundle, so they survive recreation. The callback is a plain field and
 * is lost then, which is why both handlers check it for null.
 */
package com.bravano.vvportal.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import callback.AlertCallbackAdapter;
import cn.touchv.xianshangkao.R;

/**
 * 版本更新提示。界面的 R.id.alert_update_app 标签为 showGD：确认还是取消时去下载
 */
public class UpdateAppDialogFragment extends DialogFragment {

    private AlertCallbackAdapter callback;

    public static UpdateAppDialogFragment newInstance(String message, boolean showGD) {
        UpdateAppDialogFragment f = new UpdateAppDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("showGD", showGD);
        f.setArguments(args);
        return f;
    }

    public void setCallback(AlertCallbackAdapter callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update_app, container, false);
        // Stored as a Boolean tag on the root view, which is the view passed to the callback, so
        // the callback can read showGD from it.
        view.setTag(R.id.alert_update_app, requireArguments().getBoolean("showGD"));
        ((TextView) view.findViewById(R.id.alert_update_app_message)).setText(requireArguments().getString("message"));
        view.findViewById(R.id.alert_update_app_confirm).setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs. getTag() returns the tag given to
            // show, so one callback can serve several dialogs.
            dismiss();
            if (callback != null) {
                callback.onConfirm(getTag(), view);
            }
        });
        view.findViewById(R.id.alert_update_app_cancel).setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onCancel(getTag(), view);
            }
        });
        return view;
    }
}
