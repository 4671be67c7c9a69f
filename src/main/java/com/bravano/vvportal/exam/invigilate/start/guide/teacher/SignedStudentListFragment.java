/*
 * Lists the signed-in students held in the shared view model and rebuilds the adapter each time
 * the observed list changes.
 */
package com.bravano.vvportal.exam.invigilate.start.guide.teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import base.BaseFragment;
import butterknife.BindView;
import cn.touchv.xianshangkao.R;
import helper.DateFormats;
import student.SignedStudent;

/**
 * 当前场次已签到的考生列表
 */
public class SignedStudentListFragment extends BaseFragment {

    @BindView(R.id.fr_exam_invigilate_signed_list)
    ListView listView;

    public static SignedStudentListFragment newInstance() {
        return new SignedStudentListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflate(inflater, R.layout.fragment_exam_invigilate_signed_list, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getSignedStudents().observe(getViewLifecycleOwner(), this::showStudents);
    }

    /**
     * Expects a non-null list. Each row is the name, two spaces, subject and level joined
     * together, two spaces, then the sign-in time formatted by DateFormats.timeText.
     */
    private void showStudents(List<SignedStudent> students) {
        List<String> rows = new ArrayList<>();
        for (SignedStudent s : students) {
            rows.add(s.getName() + "  " + s.getArtSubjectName() + s.getArtLevelName() + "  " + DateFormats.timeText(s.getSignInTime()));
        }
        // A new one-line ArrayAdapter replaces the old one on every update, so the rows always
        // match the latest list.
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
    }
}
