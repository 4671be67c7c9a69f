/*
 * Loads one page, chosen by type, from the configured server into a WebView and posts a close
 * event on EventBus when the close button is tapped.
 */
package com.bravano.vvportal.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import base.BaseFragment;

import com.bravano.vvportal.BaseApplication;

import org.greenrobot.eventbus.EventBus;

import butterknife.BindView;
import butterknife.OnClick;
import cn.touchv.xianshangkao.R;

/**
 * 用户协议（1）或隐私政策（2）的网页
 */
public class AgreementFragment extends BaseFragment {

    @BindView(R.id.fr_agreement_web)
    WebView webView;

    public static AgreementFragment newInstance(int type) {
        AgreementFragment f = new AgreementFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflate(inflater, R.layout.fragment_agreement, container);
        // Type 2 picks the privacy page; 1 and every other value pick the agreement page.
        String page = requireArguments().getInt("type") == 2 ? "privacy.html" : "agreement.html";
        // Relies on serverUrl ending with a slash: with server S/ and type 2 the page is
        // S/privacy.html. The WebView is bound by inflate just above, so loading must come after
        // that call.
        webView.loadUrl(BaseApplication.instance.serverUrl + page);
        return contentView;
    }

    @OnClick(R.id.fr_agreement_close)
    public void onCloseClick() {
        EventBus.getDefault().post(new PersonalEventHost.CloseAgreementEvent());
    }
}
