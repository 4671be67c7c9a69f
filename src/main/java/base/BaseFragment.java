package base;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bravano.vvportal.exam.invigilate.start.StartActivity;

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
        activity = (StartActivity) context;
        viewModel = new ViewModelProvider(activity).get(ExamViewModel.class);
    }
}
