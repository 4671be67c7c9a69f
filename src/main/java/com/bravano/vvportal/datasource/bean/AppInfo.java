/*
 * Plain holder filled once by BaseApplication.onCreate from the bundled properties.
 */
package com.bravano.vvportal.datasource.bean;

/**
 * 应用的版本及更新配置
 */
public class AppInfo {
    public int updateCheck;
    public String appVersion;
    public String examVersion;
    public String updateUrl;
    public String companyId;
}
