/*
 * Sets the static instance first, then loads assets/app.properties into serverUrl and the shared
 * AppInfo. Other code reaches these through BaseApplication.instance, so they are usable only
 * after onCreate has run. If the file cannot be read, the error is logged and defaults apply: an
 * empty server URL, updateCheck 0 and null for the other fields.
 */
package com.bravano.vvportal;

import android.app.Application;

import com.bravano.vvportal.datasource.bean.AppInfo;

import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用入口：读取随包发布的配置文件（assets/app.properties）
 */
public class BaseApplication extends Application {

    public static BaseApplication instance;

    // 后台请求使用的线程池
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public final AppInfo appInfo = new AppInfo();

    public final Account account = new Account();

    // 考试服务器地址，以 / 结尾
    public String serverUrl;

    public static class Account {
        public String userId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Properties settings = new Properties();
        try (InputStream in = getAssets().open("app.properties")) {
            settings.load(in);
        } catch (Exception e) {
            log.LogTool.error(e);
        }
        serverUrl = settings.getProperty("server", "");
        // updateCheck must be decimal text, because parseInt throws on anything else and nothing
        // here catches that exception.
        appInfo.updateCheck = Integer.parseInt(settings.getProperty("updateCheck", "0"));
        appInfo.appVersion = settings.getProperty("appVersion");
        appInfo.examVersion = settings.getProperty("examVersion");
        appInfo.updateUrl = settings.getProperty("updateUrl");
        appInfo.companyId = settings.getProperty("companyId");
    }
}
