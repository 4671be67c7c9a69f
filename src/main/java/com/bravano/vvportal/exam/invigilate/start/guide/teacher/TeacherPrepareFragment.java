/*
 * Shows the current session's room, time and signed-in count from the shared view model and
 * redraws them on each change. Three buttons send local broadcasts: scan a student, open the
 * signed list, and the teacher act action. The fragment keeps no state of its own; all data comes
 * from the observed value.
 */
package com.bravano.vvportal.exam.invigilate.start.guide.teacher;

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
import db.SessionInfo;
import helper.DateFormats;

/**
 * 老师的监考准备：显示场次信息，扫描考生签到，查看签到列表，开始监考
 */
public class TeacherPrepareFragment extends BaseFragment {

    @BindView(R.id.fr_exam_invigilate_teacher_prepare_tv_room)
    TextView roomView;

    @BindView(R.id.fr_exam_invigilate_teacher_prepare_tv_time)
    TextView timeView;

    @BindView(R.id.fr_exam_invigilate_teacher_prepare_tv_signed)
    TextView signedView;

    public static TeacherPrepareFragment newInstance() {
        return new TeacherPrepareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflate(inflater, R.layout.fragment_exam_invigilate_teacher_prepare, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 重新获取场次信息后签到人数随之更新
        viewModel.getSessionInfo().observe(getViewLifecycleOwner(), this::showSessionInfo);
    }

    private void showSessionInfo(SessionInfo sessionInfo) {
        // A null session leaves the labels unchanged.
        if (sessionInfo == null) {
            return;
        }
        SessionInfo.Detail detail = sessionInfo.getDetail();
        roomView.setText(detail.getErName());
        // Only the single exam time is shown, formatted by DateFormats.timeText.
        timeView.setText(DateFormats.timeText(detail.getExamTime()));
        // The string resource gets the signed count first and the total second, for example 12 and
        // then 30.
        signedView.setText(getString(R.string.exam_invigilate_teacher_prepare_signed, detail.getUserNum(), detail.getTotalNum()));
    }

    @OnClick(R.id.fr_exam_invigilate_teacher_prepare_bt_scan)
    public void onScanClick() {
        BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_do_teacher_scan"));
    }

    @OnClick(R.id.fr_exam_invigilate_teacher_prepare_bt_signed_list)
    public void onSignedListClick() {
        BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_do_teacher_signed_list"));
    }

    @OnClick(R.id.fr_exam_invigilate_teacher_prepare_bt_act)
    public void onActClick() {
        // Same action string as the act button on the teacher warning screen.
        BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_do_teacher_act"));
    }
}
