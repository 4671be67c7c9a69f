/*
 * Screen for a running exam or trial exam. The host sets examMode and examInfo before the view is
 * created, and onCreateView uses them to fill two labels. Its buttons send local broadcasts for
 * submitting and for finishing.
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
import db.ExamInfo;

/**
 * 考生的考试中界面（考试或试考）
 */
public class ActFragment extends BaseFragment {

    @BindView(R.id.fr_exam_invigilate_act_tv_mode)
    TextView modeView;

    @BindView(R.id.fr_exam_invigilate_act_tv_exam)
    TextView examView;

    // 考试方式 NORM 考试 / SIMU 试考
    private String examMode;

    // 试考时为null
    private ExamInfo examInfo;

    public static ActFragment newInstance() {
        return new ActFragment();
    }

    /**
     * The mode is read only in onCreateView, so a change after the view exists does not update the
     * label.
     */
    public void setExamMode(String examMode) {
        this.examMode = examMode;
    }

    public void setExamInfo(ExamInfo examInfo) {
        this.examInfo = examInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflate(inflater, R.layout.fragment_exam_invigilate_act, container);
        // Any value other than "SIMU", including null, shows the normal exam label.
        modeView.setText("SIMU".equals(examMode) ? R.string.exam_invigilate_act_mode_simu : R.string.exam_invigilate_act_mode_norm);
        // With no exam info the label keeps its layout text. Otherwise it shows the name, a space,
        // then subject and level joined with no separator.
        if (examInfo != null) {
            examView.setText(examInfo.getDetail().getName() + " " + examInfo.getDetail().getArtSubjectName()
                    + examInfo.getDetail().getArtLevelName());
        }
        return contentView;
    }

    @OnClick(R.id.fr_exam_invigilate_act_bt_submit)
    public void onSubmitClick() {
        BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_do_submit"));
    }

    /**
     * 结束考试并关闭本界面
     */
    @OnClick(R.id.fr_exam_invigilate_act_bt_back)
    public void onBackBtnClick() {
        BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_do_finish"));
        // The finish broadcast is sent first, and then the host's handleBack is called with true.
        activity.handleBack(true);
    }
}
