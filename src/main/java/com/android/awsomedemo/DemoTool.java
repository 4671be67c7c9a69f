/*
 * Reads the installed version name from the package manager through the application instance. Any
 * failure, including an unset instance, gives null.
 */
package com.android.awsomedemo;

import com.bravano.vvportal.BaseApplication;

/**
 * 应用安装信息
 */
public class DemoTool {

    /**
     * 已安装的版本名，读取失败时返回null
     */
    public static String getVersionName() {
        try {
            BaseApplication app = BaseApplication.instance;
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
