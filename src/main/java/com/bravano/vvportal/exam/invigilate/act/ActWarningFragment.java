/*
 * Shows which pre-exam check failed, chosen by warningType, and offers a retry that sends a local
 * broadcast. The type can be set and redrawn either before or after the view exists.
 */
package com.bravano.vvportal.exam.invigilate.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseFragment;
import butterknife.BindView;
import butterknife.OnClick;
import cn.touchv.xianshangkao.R;
import common.BroadcastHelper;

/**
 * 考前环境检测未通过：1 未开启飞行模式 2 无网络 3 音量过小
 */
public class ActWarningFragment extends BaseFragment {

    @BindView(R.id.fr_exam_invigilate_act_warning_tv_message)
    TextView messageView;

    private int warningType;

    public static ActWarningFragment newInstance() {
        return new ActWarningFragment();
    }

    /**
     * Does not redraw by itself; call refreshWarning afterwards if the view is already shown.
     */
    public void setWarningType(int warningType) {
        this.warningType = warningType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflate(inflater, R.layout.fragment_exam_invigilate_act_warning, container);
        refreshWarning();
        return contentView;
    }

    public void refreshWarning() {
        // Until onCreateView binds the views, messageView is null, so an early refresh does
        // nothing; onCreateView then refreshes again.
        if (messageView == null) {
            return;
        }
        switch (warningType) {
            case 1:
                messageView.setText(R.string.exam_invigilate_warning_airmode);
                break;
            case 2:
                messageView.setText(R.string.exam_invigilate_warning_network);
                break;
            // Type 3 shows the volume message, as does any other unmatched value, such as the
            // default 0 when setWarningType was never called.
            default:
                messageView.setText(R.string.exam_invigilate_warning_volume);
                break;
        }
    }

    @OnClick(R.id.fr_exam_invigilate_act_warning_bt_retry)
    public void onRetryClick() {
        BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_do_act_retry"));
    }
}
