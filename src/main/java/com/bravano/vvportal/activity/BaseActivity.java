/*
 * Common base for activities. It runs the subclass's initData during onCreate and offers helpers
 * for toasts, permission rationale, in-app web pages and downloads. Toasts are posted to the UI
 * thread, so background work can request them.
 */
package com.bravano.vvportal.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bravano.vvportal.browser.PureWebActivity;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

import cn.touchv.xianshangkao.R;

/**
 * 所有界面的基类
 */
public abstract class BaseActivity extends FragmentActivity {

    // 上次按返回键的时间
    public static long lastBackPressTime;

    protected abstract void onActionChecked(entity.Action action, entity.PermissionCheck permissionCheck, boolean isGranted);

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs inside super.onCreate, so in a subclass it runs before any code that
        // follows that subclass's own super.onCreate call.
        initData();
    }

    public void showToast(int resId) {
        showToastMessage(getString(resId));
    }

    public void showToastMessage(String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    public void showNetworkError() {
        showToast(R.string.network_error);
    }

    /**
     * 显示权限申请说明：继续则申请权限，取消则放弃
     */
    public void showPermissionRationale(int message, Context context, List<String> permissions, RequestExecutor executor) {
        // The dialog cannot be cancelled, so the user must pick a button, and the pending
        // permission request is then either executed or cancelled.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_continue, (dialog, which) -> executor.execute())
                .setNegativeButton(R.string.permission_cancel, (dialog, which) -> executor.cancel())
                .show();
    }

    public void openWebUrl(String url) {
        PureWebActivity.start(this, url, null);
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW, unlike openWebUrl, which shows the page
     * inside this app.
     */
    public void openAppDownload(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
