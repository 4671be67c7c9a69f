/*
 * Base for the invigilation screens. On attach each fragment takes its host activity and the
 * ExamViewModel scoped to that activity, so all fragments in one activity share one model
 * instance. inflate binds the views and stops clicks from reaching screens beneath.
 */
package base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bravano.vvportal.exam.invigilate.start.StartActivity;

import butterknife.ButterKnife;
import db.ExamViewModel;

/**
 * 监考界面的基类：持有所在的 StartActivity 及其共享的 ViewModel
 */
public class BaseFragment extends Fragment {

    protected StartActivity activity;

    protected ExamViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because of this cast, a subclass can only be attached to a StartActivity; any other host
        // throws ClassCastException here.
        activity = (StartActivity) context;
        viewModel = new ViewModelProvider(activity).get(ExamViewModel.class);
    }

    /**
     * 填充界面并绑定视图；界面拦截点击，不让点击落到下层的界面
     */
    protected View inflate(LayoutInflater inflater, int layoutId, ViewGroup container) {
        View contentView = inflater.inflate(layoutId, container, false);
        ButterKnife.bind(this, contentView);
        contentView.setClickable(true);
        return contentView;
    }
}
