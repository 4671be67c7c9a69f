/*
 * Fills the version label with the installed version name. When that lookup fails, null is passed
 * as the format argument of the version string. FragmentNavigator creates this screen with its
 * default constructor.
 */
package com.bravano.vvportal.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseFragment;

import com.android.awsomedemo.DemoTool;

import cn.touchv.xianshangkao.R;

/**
 * 关于我们：应用名称和已安装的版本
 */
public class AboutUsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflate(inflater, R.layout.fragment_about_us, container);
        ((TextView) contentView.findViewById(R.id.fr_about_us_version)).setText(getString(R.string.about_us_version, DemoTool.getVersionName()));
        return contentView;
    }
}
