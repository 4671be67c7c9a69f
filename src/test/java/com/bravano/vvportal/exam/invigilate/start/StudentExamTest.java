/*
 * Exercises the student side: the environment checks before an exam screen opens, the simulated
 * exam, the real exam reached by a scan, and the instructions page. Setup captures the audio
 * manager and the current active network. setEnvironment then sets airplane mode, network and
 * media volume together, and its setup values (airplane on, network present, full volume) let a
 * retry open the exam, as one test shows. Each test changes these values before clicking to choose
 * which check fails.
 */
package com.bravano.vvportal.exam.invigilate.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bravano.vvportal.AppTestBase;
import com.bravano.vvportal.browser.PureWebActivity;
import com.bravano.vvportal.exam.invigilate.act.ActFragment;
import com.bravano.vvportal.exam.invigilate.act.ActWarningFragment;
import com.bravano.vvportal.exam.invigilate.start.entry.EntryFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.PrepareFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.touchv.xianshangkao.R;
import db.ExamViewModel;

/** The student's environment checks, exam screen, simulation and instructions. */
@RunWith(RobolectricTestRunner.class)
public class StudentExamTest extends AppTestBase {

    private ExamViewModel viewModel;
    private AudioManager audio;
    /**
     * The active network at setup, kept so setEnvironment can put it back after clearing it.
     */
    private NetworkInfo wifi;

    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        wifi = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setEnvironment(1, true, 0);
        launch();
        viewModel = new ViewModelProvider(activity).get(ExamViewModel.class);
    }

    /**
     * volumeBelowMax counts steps under the music stream's maximum; if the maximum is 15, a value
     * of 3 sets volume 12.
     */
    private void setEnvironment(int airplaneMode, boolean network, int volumeBelowMax) {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, airplaneMode);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network ? wifi : null);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - volumeBelowMax, 0);
    }

    private String text(int id) {
        return ((TextView) top().requireView().findViewById(id)).getText().toString();
    }

    /**
     * Counts fragments of the given type, to show retries reuse one warning screen instead of
     * stacking new ones.
     */
    private long count(Class<?> type) {
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).count();
    }

    @Test
    public void simulateOpensExamScreenInLandscapeFullscreen() {
        // Two steps below maximum still opens the exam screen; the next test fails the volume
        // check at three steps below.
        setEnvironment(1, true, 2);
        click(R.id.fr_exam_invigilate_entry_bt_simulate);
        assertTrue(top() instanceof ActFragment);
        assertEquals("试考中", text(R.id.fr_exam_invigilate_act_tv_mode));
        assertEquals("", text(R.id.fr_exam_invigilate_act_tv_exam));
        // Simulation switches to sensor landscape, fullscreen and keep-screen-on.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("exam_process_01_waiting_identify", viewModel.getSimulateProcess().getValue());
    }

    @Test
    public void eachFailedCheckShowsOneWarningAndRetryOpensTheExam() {
        // With airplane mode off, the simulate click shows the airplane-mode warning instead of
        // the exam.
        setEnvironment(0, true, 0);
        click(R.id.fr_exam_invigilate_entry_bt_simulate);
        assertTrue(top() instanceof ActWarningFragment);
        assertEquals("请先开启飞行模式，再连接Wi-Fi", text(R.id.fr_exam_invigilate_act_warning_tv_message));

        // On retry, the volume failure shows both a toast and the message on the same warning
        // screen.
        setEnvironment(1, true, 3);
        click(R.id.fr_exam_invigilate_act_warning_bt_retry);
        assertEquals("请把系统音量及媒体音量开至最大", ShadowToast.getTextOfLatestToast());
        assertEquals("请把系统音量及媒体音量开至最大", text(R.id.fr_exam_invigilate_act_warning_tv_message));

        setEnvironment(1, false, 0);
        click(R.id.fr_exam_invigilate_act_warning_bt_retry);
        assertEquals("网络不可用，请连接Wi-Fi", text(R.id.fr_exam_invigilate_act_warning_tv_message));
        // Three failed checks still leave only one warning fragment.
        assertEquals(1, count(ActWarningFragment.class));

        setEnvironment(1, true, 0);
        click(R.id.fr_exam_invigilate_act_warning_bt_retry);
        assertTrue(top() instanceof ActFragment);
        Fragment warning = activity.getSupportFragmentManager().findFragmentByTag("frag_exam_invigilate_act_warning");
        // Once every check passes, the warning is hidden, not removed, so it can still be found by
        // its tag.
        assertTrue(warning.isHidden());
    }

    @Test
    public void submitFinishesSimulationAndBackEndsIt() {
        click(R.id.fr_exam_invigilate_entry_bt_simulate);
        click(R.id.fr_exam_invigilate_act_bt_submit);
        // Submit in simulation sets the simulate process to finished directly.
        assertEquals("exam_process_10_finished", viewModel.getSimulateProcess().getValue());

        click(R.id.fr_exam_invigilate_act_bt_back);
        assertTrue(top() instanceof EntryFragment);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Back leaves the exam screen and undoes portrait orientation and fullscreen.
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        click(R.id.fr_exam_invigilate_entry_bt_simulate);
        // Simulating again starts the simulate process from waiting-identify.
        assertEquals("exam_process_01_waiting_identify", viewModel.getSimulateProcess().getValue());
    }

    @Test
    public void prepareEnterOpensRealExamThatSubmitsToTheServer() {
        awaitServer();
        scan(R.id.fr_exam_invigilate_entry_bt_start, "http://127.0.0.1:8765/s/st1?type=5");
        await(() -> top() instanceof PrepareFragment);
        click(R.id.fr_exam_invigilate_prepare_bt_enter);
        assertTrue(top() instanceof ActFragment);
        assertEquals("考试中", text(R.id.fr_exam_invigilate_act_tv_mode));
        // Here name and subject are joined by one space, unlike the two spaces in the teacher
        // screens.
        assertEquals("张小明 钢琴五级", text(R.id.fr_exam_invigilate_act_tv_exam));
        assertEquals("exam_process_01_waiting_identify", viewModel.getExamProcess().getValue());

        click(R.id.fr_exam_invigilate_act_bt_submit);
        // The second submit, made while the first is in progress, produces the please-wait toast.
        click(R.id.fr_exam_invigilate_act_bt_submit);
        await(() -> "正在交卷，请稍候".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void instructionsOpenAsWebPage() {
        click(R.id.fr_exam_invigilate_entry_bt_comment);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(PureWebActivity.class.getName(), web.getComponent().getClassName());
        // The URL ends in time= with no value after it.
        assertTrue(web.getStringExtra("url").endsWith("person-applylist-detail-upload-introduction.html?time="));
    }
}
