/*
 * Fills the name, subject and time labels from the exam info held in the shared view model and
 * redraws them whenever that value changes. The enter button sends a local broadcast asking to
 * start the exam.
 */
package com.bravano.vvportal.exam.invigilate.start.guide;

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
import helper.DateFormats;

/**
 * 考试准备：显示考试信息，进入考试
 */
public class PrepareFragment extends BaseFragment {

    @BindView(R.id.fr_exam_invigilate_prepare_tv_name)
    TextView nameView;

    @BindView(R.id.fr_exam_invigilate_prepare_tv_subject)
    TextView subjectView;

    @BindView(R.id.fr_exam_invigilate_prepare_tv_time)
    TextView timeView;

    public static PrepareFragment newInstance() {
        return new PrepareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflate(inflater, R.layout.fragment_exam_invigilate_prepare, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Using the view lifecycle owner stops updates when the view is destroyed and subscribes
        // again when it is recreated. A value that is already set is delivered right away.
        viewModel.getExamInfo().observe(getViewLifecycleOwner(), this::showExamInfo);
    }

    private void showExamInfo(ExamInfo examInfo) {
        // A null value leaves the labels as they are.
        if (examInfo == null) {
            return;
        }
        ExamInfo.Detail detail = examInfo.getDetail();
        nameView.setText(detail.getName());
        subjectView.setText(detail.getArtSubjectName() + detail.getArtLevelName());
        // The start and end times each go through DateFormats.timeText and fill the two
        // placeholders of the time string resource.
        timeView.setText(getString(R.string.exam_invigilate_prepare_time,
                DateFormats.timeText(detail.getExamStartTime()), DateFormats.timeText(detail.getExamEndTime())));
    }

    @OnClick(R.id.fr_exam_invigilate_prepare_bt_enter)
    public void onEnterClick() {
        BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_do_act"));
    }
}
