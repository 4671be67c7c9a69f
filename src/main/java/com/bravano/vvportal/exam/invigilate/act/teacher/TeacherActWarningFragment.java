/*
 * Shows the outcome of a teacher's scan, picked by warningType, with the student line visible only
 * for type 0. The setters store values, and refreshWarning draws them once the views exist. The
 * buttons broadcast either a rescan or the teacher act action.
 */
package com.bravano.vvportal.exam.invigilate.act.teacher;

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
 * 老师扫码签到的结果：0 已签到 1 距离考试超过一小时 2 不是今天的考试 3 签到被拒绝
 */
public class TeacherActWarningFragment extends BaseFragment {

    @BindView(R.id.fr_exam_invigilate_teacher_warning_tv_message)
    TextView messageView;

    @BindView(R.id.fr_exam_invigilate_teacher_warning_tv_student)
    TextView studentView;

    private int warningType;
    private String studentName;
    private String subjectAndLevel;

    public static TeacherActWarningFragment newInstance() {
        return new TeacherActWarningFragment();
    }

    public void setWarningType(int warningType) {
        this.warningType = warningType;
    }

    // 可在界面创建之前调用
    public void setStudentInfo(String name, String subjectAndLevel) {
        this.studentName = name;
        this.subjectAndLevel = subjectAndLevel;
        // Before the view exists refreshWarning returns at once, and onCreateView later draws the
        // stored values.
        refreshWarning();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflate(inflater, R.layout.fragment_exam_invigilate_teacher_warning, container);
        refreshWarning();
        return contentView;
    }

    public void refreshWarning() {
        if (messageView == null) {
            return;
        }
        // The array is indexed by warningType, so the type must be 0 to 3; type 2, for example,
        // selects the day message.
        int[] messages = {R.string.exam_invigilate_teacher_warning_signed, R.string.exam_invigilate_teacher_warning_hour,
                R.string.exam_invigilate_teacher_warning_day, R.string.exam_invigilate_teacher_warning_refused};
        messageView.setText(messages[warningType]);
        studentView.setVisibility(warningType == 0 ? View.VISIBLE : View.GONE);
        // The text is set even while the line is hidden, so it is already current if the type
        // later becomes 0 and refreshWarning runs again.
        studentView.setText(studentName + "  " + subjectAndLevel);
    }

    @OnClick(R.id.fr_exam_invigilate_teacher_warning_bt_scan)
    public void onScanClick() {
        BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_do_teacher_scan_retry"));
    }

    @OnClick(R.id.fr_exam_invigilate_teacher_warning_bt_act)
    public void onActClick() {
        // Sends the same action string as the act button in TeacherPrepareFragment.
        BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_do_teacher_act"));
    }
}
