/*
 * Static notice screen with no bound views or actions. The base inflate still makes it take all
 * clicks, so nothing beneath it can be tapped.
 */
package com.bravano.vvportal.exam.invigilate.start.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.BaseFragment;
import cn.touchv.xianshangkao.R;

/**
 * 考试已开始超过10分钟，不能再进入
 */
public class ExamClosedFragment extends BaseFragment {

    public static ExamClosedFragment newInstance() {
        return new ExamClosedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflate(inflater, R.layout.fragment_exam_invigilate_closed, container);
    }
}
