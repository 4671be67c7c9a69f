/*
 * Opens the settings, agreement and about screens by adding each one over the current content in
 * the given container and putting it on the back stack.
 */
package common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.personal.AboutUsFragment;
import com.bravano.vvportal.personal.AgreementFragment;
import com.bravano.vvportal.personal.PersonalFragmentHost;
import com.bravano.vvportal.personal.SettingFragment;

import callback.PageCallback;

/**
 * 打开设置相关的界面，加入返回栈
 */
public class FragmentNavigator {

    public static void showSetting(FragmentManager fm, String tag, PersonalFragmentHost.PersonalFragmentListener listener,
                                   PageCallback pageCallback, int containerId) {
        SettingFragment f = new SettingFragment();
        f.setListener(listener);
        show(fm, tag, f, containerId);
    }

    // type 1 用户协议 2 隐私政策
    public static void showAgreement(FragmentManager fm, String tag, int containerId, int type) {
        show(fm, tag, AgreementFragment.newInstance(type), containerId);
    }

    public static void showAboutUs(FragmentManager fm, String tag, PersonalFragmentHost.PersonalFragmentListener listener, int containerId) {
        show(fm, tag, new AboutUsFragment(), containerId);
    }

    private static void show(FragmentManager fm, String tag, Fragment f, int containerId) {
        // add rather than replace keeps the screen below alive underneath, which is why
        // BaseFragment's inflate makes views clickable. addToBackStack lets Back remove the top
        // screen. commit runs later, and it throws IllegalStateException once the host's state has
        // been saved.
        fm.beginTransaction().add(containerId, f, tag).addToBackStack(null).commit();
    }
}
