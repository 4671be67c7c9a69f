/*
 * Settings screen that passes each of its four button taps straight to the listener without
 * handling them itself.
 */
package com.bravano.vvportal.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.BaseFragment;

import butterknife.OnClick;
import cn.touchv.xianshangkao.R;

/**
 * 设置：用户协议、隐私政策、关于我们、关闭
 */
public class SettingFragment extends BaseFragment {

    private PersonalFragmentHost.PersonalFragmentListener listener;

    /**
     * Must be called before any tap, because the click handlers call the listener without a null
     * check; FragmentNavigator.showSetting sets it before showing. The listener is a plain field
     * and is not restored if the fragment is recreated.
     */
    public void setListener(PersonalFragmentHost.PersonalFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflate(inflater, R.layout.fragment_setting, container);
    }

    @OnClick(R.id.fr_setting_agreement)
    public void onAgreementClick() {
        listener.onAgreementClick();
    }

    @OnClick(R.id.fr_setting_privacy)
    public void onPrivacyClick() {
        listener.onPrivacyClick();
    }

    @OnClick(R.id.fr_setting_about_us)
    public void onAboutUsClick() {
        listener.onAboutUsClick();
    }

    @OnClick(R.id.fr_setting_close)
    public void onCloseClick() {
        listener.onCloseClick();
    }
}
