/*
 * Holds the listener interface for the settings screens; SettingFragment calls four of its nine
 * methods.
 */
package com.bravano.vvportal.personal;

/**
 * 个人中心/设置界面的回调
 */
public class PersonalFragmentHost {

    public interface PersonalFragmentListener {
        void onAgreementClick();

        void onPrivacyClick();

        void onAboutUsClick();

        void onLoginClick();

        void onLogoutClick();

        void onCloseClick();

        void onUserChanged();

        void onClearCacheClick();

        void onCheckUpdateClick();
    }
}
