/*
 * Entry menu whose four buttons each post a new, empty event object on EventBus's default bus. The
 * subscriber decides which screen follows, so this fragment holds no navigation state. Unlike the
 * other invigilation screens, it uses EventBus rather than local broadcasts.
 */
package com.bravano.vvportal.exam.invigilate.start.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import base.BaseFragment;
import butterknife.OnClick;
import cn.touchv.xianshangkao.R;
import event.GoActEvent;
import event.GoReadCommentEvent;
import event.GoSettingEvent;
import event.GoSimulateEvent;

/**
 * 监考入口：开始考试、试考、考试说明、设置
 */
public class EntryFragment extends BaseFragment {

    public static EntryFragment newInstance() {
        return new EntryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No fields are bound here, but ButterKnife still wires the OnClick methods during
        // inflate.
        return inflate(inflater, R.layout.fragment_exam_invigilate_entry, container);
    }

    @OnClick(R.id.fr_exam_invigilate_entry_bt_start)
    public void onStartClick() {
        EventBus.getDefault().post(new GoActEvent());
    }

    @OnClick(R.id.fr_exam_invigilate_entry_bt_simulate)
    public void onSimulateClick() {
        EventBus.getDefault().post(new GoSimulateEvent());
    }

    @OnClick(R.id.fr_exam_invigilate_entry_bt_comment)
    public void onCommentClick() {
        EventBus.getDefault().post(new GoReadCommentEvent());
    }

    @OnClick(R.id.fr_exam_invigilate_entry_bt_setting)
    public void onSettingClick() {
        EventBus.getDefault().post(new GoSettingEvent());
    }
}
