/*
 * Drives the teacher's invigilation screen under Robolectric. Before each test it waits for the
 * local server on port 8765, launches the app, scans a session link from the entry screen, waits
 * for the teacher prepare screen and presses its button to open the invigilation fragment. Tests
 * read the fragment's fields directly, reach private fields and methods through reflection, and
 * set InvigilateData in the shared ExamViewModel to move the screen between states. Replies and
 * camera work finish on other threads, so most checks poll with await instead of asserting at
 * once.
 */
package com.bravano.vvportal.exam.invigilate.act.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import androidx.camera.core.AspectRatio;
import androidx.lifecycle.ViewModelProvider;

import com.bravano.vvportal.AppTestBase;
import com.bravano.vvportal.exam.invigilate.start.guide.teacher.TeacherPrepareFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import cn.touchv.xianshangkao.R;
import common.BroadcastHelper;
import db.ExamViewModel;
import db.InvigilateData;

/** The teacher's invigilation screen, opened from the teacher's prepare screen. */
@RunWith(RobolectricTestRunner.class)
public class TeacherActFragmentTest extends AppTestBase {

    private ExamViewModel viewModel;
    private TeacherActFragment fragment;

    @Before
    public void openTeacherAct() {
        awaitServer();
        launch();
        // Scoped to the activity, so the test holds the same instance that activity-scoped
        // fragments get, and values it sets can reach the screen.
        viewModel = new ViewModelProvider(activity).get(ExamViewModel.class);
        scan(R.id.fr_exam_invigilate_entry_bt_start, "http://127.0.0.1:8765/s/se1?type=6");
        await(() -> top() instanceof TeacherPrepareFragment);
        click(R.id.fr_exam_invigilate_teacher_prepare_bt_act);
        // The click runs on the main looper before this line, so the top fragment is already the
        // invigilation screen; any other screen fails here with a ClassCastException.
        fragment = (TeacherActFragment) top();
    }

    /**
     * Unchecked form of get: reflection failures become AssertionError.
     */
    private Object get2(String name) {
        try {
            return get(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * getDeclaredField does not search superclasses, so the named field must be declared on
     * TeacherActFragment itself.
     */
    private Object get(String name) throws Exception {
        Field f = TeacherActFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(fragment);
    }

    /**
     * An exception thrown by the invoked method arrives wrapped in InvocationTargetException.
     */
    private Object call(String name, Class<?> type, Object arg) throws Exception {
        Method m = TeacherActFragment.class.getDeclaredMethod(name, type);
        m.setAccessible(true);
        return m.invoke(fragment, arg);
    }

    /**
     * Waits until the most recent dialog contains the given view id, so a different dialog shown
     * earlier does not satisfy it, and then returns that dialog.
     */
    private static Dialog dialogWith(int viewId) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * setValue must run on the main thread, which under Robolectric is the test thread; it
     * replaces the whole InvigilateData.
     */
    private void setInvigilateData(String endTime, String interval) {
        InvigilateData data = new InvigilateData();
        data.getAuthData().setEndTime(endTime);
        data.getAuthData().setCaptureInterval(interval);
        viewModel.getInvigilateData().setValue(data);
    }

    /**
     * Turns an offset into an absolute seconds timestamp; for example, 600 gives now plus ten
     * minutes.
     */
    private static String inSeconds(long seconds) {
        return Long.toString(System.currentTimeMillis() / 1000 + seconds);
    }

    @Test
    public void opensInLandscapeWithRoomName() {
        // The invigilation screen requests sensor landscape; the exit tests check that leaving
        // restores portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("第一考场", fragment.examLabelView.getText().toString());
    }

    @Test
    public void panelButtonsFollowTimeLeftAndMoveThePanel() {
        // Once the screen has loaded, both panel buttons are enabled, with the blue label and the
        // normal eye icon.
        await(() -> fragment.doButton.isEnabled() && fragment.doButton_Out.isEnabled());
        assertEquals(Color.parseColor("#1890FF"), fragment.doButtonLabel_Out.getCurrentTextColor());
        assertEquals(R.mipmap.exam_invigilate_eyes_3x, shadowOf(fragment.doButtonMark_Out.getDrawable()).getCreatedFromResId());
        // The outer button collapses the camera panel to zero width, and the inner button opens it
        // again.
        fragment.doButton_Out.performClick();
        idle();
        assertEquals(0, fragment.mCameraPanelView.getLayoutParams().width);
        fragment.doButton.performClick();
        assertTrue(fragment.mCameraPanelView.getLayoutParams().width > 0);

        // With 1900 seconds left both buttons turn off and grey out; with 600 left the inner one
        // is on again; with no end time it is off. Only these three points are checked, not any
        // value between them.
        setInvigilateData(inSeconds(1900), null);
        await(() -> !fragment.doButton.isEnabled() && !fragment.doButton_Out.isEnabled());
        assertEquals(Color.parseColor("#94A0AC"), fragment.doButtonLabel_Out.getCurrentTextColor());
        assertEquals(R.mipmap.exam_invigilate_eyes_disabled_3x, shadowOf(fragment.doButtonMark_Out.getDrawable()).getCreatedFromResId());

        setInvigilateData(inSeconds(600), null);
        await(() -> fragment.doButton.isEnabled());
        setInvigilateData(null, null);
        await(() -> !fragment.doButton.isEnabled());
    }

    /** The period of the capture schedule, read from the executor's queue after its first run. */
    private long captureSeconds() {
        Delayed[] next = new Delayed[1];
        await(() -> {
            try {
                Object wrapper = get("captureExecutor");
                if (wrapper == null) {
                    return false;
                }
                // Reaches the scheduler inside the executor wrapper through reflection and peeks
                // at the task due next.
                Field inner = wrapper.getClass().getDeclaredField("e");
                inner.setAccessible(true);
                next[0] = (Delayed) ((ScheduledThreadPoolExecutor) inner.get(wrapper)).getQueue().peek();
                // A delay of zero or less means the task is due or running, so polling continues
                // until it has been rescheduled for the next period.
                return next[0] != null && next[0].getDelay(TimeUnit.SECONDS) > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // getDelay truncates to whole seconds, so one is added back: a 20-second period peeked a
        // few milliseconds after a run reads 19 and returns 20.
        return next[0].getDelay(TimeUnit.SECONDS) + 1;
    }

    @Test
    public void startTipStartsTimedPhotosAtSessionInterval() throws Exception {
        // Tapping the start tip starts timed photos at the session's 20-second period and switches
        // both buttons to their finish labels.
        fragment.textureTipImgView.performClick();
        assertEquals(20, captureSeconds());
        await(() -> "结束监考".contentEquals(fragment.doButtonLabel.getText())
                && "结束".contentEquals(fragment.doButtonLabel_Out.getText()));
        assertEquals(View.VISIBLE, fragment.processCommentView.getVisibility());

        // With 1200 seconds left, a pause and resume drops the running schedule at once, and the
        // new one runs every 60 seconds.
        setInvigilateData(inSeconds(1200), null);
        controller.pause().resume();
        assertEquals(null, get("captureExecutor"));
        assertEquals(60, captureSeconds());
    }

    @Test
    public void backAsksToFinishThenExitEndsTheScreen() throws Exception {
        AtomicInteger finished = new AtomicInteger();
        // Counts finish broadcasts so the test can check that leaving sends exactly one.
        BroadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.incrementAndGet();
            }
        }, new IntentFilter("exam_invigilate_teacher_do_finish"));

        // Under Robolectric the forced-exit dialog appears first; the loop waits for the screen's
        // finishDialogShowing flag to clear before pressing back.
        dialogWith(R.id.exam_invigilate_teacher_act_finish_force_dialog_exit_button);
        while ((Boolean) get2("finishDialogShowing")) {
            Thread.sleep(50);
        }
        activity.onBackPressed();
        // Cancel closes the finish dialog and keeps the invigilation screen on top.
        Dialog finish = dialogWith(R.id.exam_invigilate_teacher_act_finish_dialog_cancel_button);
        finish.findViewById(R.id.exam_invigilate_teacher_act_finish_dialog_cancel_button).performClick();
        assertFalse(finish.isShowing());
        assertTrue(top() == fragment);

        activity.onBackPressed();
        finish = dialogWith(R.id.exam_invigilate_teacher_act_finish_dialog_exit_button);
        // Exit returns to the prepare screen in portrait and sends the finish broadcast once.
        finish.findViewById(R.id.exam_invigilate_teacher_act_finish_dialog_exit_button).performClick();
        idle();
        assertTrue(top() instanceof TeacherPrepareFragment);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(1, finished.get());
    }

    @Test
    public void scanCoversPreviewAndComingBackResumes() {
        // Scanning covers the preview, hides the camera view, disables the scan button and records
        // the scan role "tsc" before the scanner starts.
        fragment.scanButton.performClick();
        idle();
        assertEquals(View.VISIBLE, fragment.coverForScan.getVisibility());
        assertEquals(View.GONE, fragment.mTextureView.getVisibility());
        assertFalse(fragment.scanButton.isEnabled());
        assertEquals("tsc", viewModel.getScanRole().getValue());
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();

        // A cancelled scan restores landscape, and both scan buttons are enabled again once the
        // screen resumes.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        await(() -> fragment.scanButton.isEnabled() && fragment.scanButton_Out.isEnabled());
    }

    @Test
    public void noCameraShowsForcedExitThatEndsTheScreen() {
        // The forced-exit dialog's message is the first child of the exit button's parent layout.
        Dialog force = dialogWith(R.id.exam_invigilate_teacher_act_finish_force_dialog_exit_button);
        assertNotNull(force.findViewById(R.id.exam_invigilate_teacher_act_finish_force_dialog_exit_button));
        assertEquals("无法打开相机，请退出后重试",
                ((android.widget.TextView) ((android.view.ViewGroup) force.findViewById(
                        R.id.exam_invigilate_teacher_act_finish_force_dialog_exit_button).getParent()).getChildAt(0)).getText().toString());
        force.findViewById(R.id.exam_invigilate_teacher_act_finish_force_dialog_exit_button).performClick();
        idle();
        assertTrue(top() instanceof TeacherPrepareFragment);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /**
     * Writes a blank JPEG of the given size under teacher/d in the external cache; nanoTime keeps
     * file names apart between calls.
     */
    private File jpeg(int width, int height) throws Exception {
        File file = new File(activity.getExternalCacheDir(), "teacher/d/" + System.nanoTime() + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Returns the key of the pending-photo entry whose value is the original's path, waiting until
     * the screen has added it.
     */
    private String pendingKeyFor(File origin) {
        String[] key = new String[1];
        await(() -> {
            for (Map.Entry<String, String> e : viewModel.getPendingPics().getValue().entrySet()) {
                if (e.getValue().equals(origin.getPath())) {
                    key[0] = e.getKey();
                }
            }
            return key[0] != null;
        });
        return key[0];
    }

    @Test
    public void capturedPhotoIsCompressedCroppedAndRecorded() throws Exception {
        await(() -> fragment.mCameraPanelView.getHeight() > 0);
        File origin = jpeg(800, 600);
        // compressPicture is private, so it is called through reflection with the original path.
        call("compressPicture", String.class, origin.getPath());
        String key = pendingKeyFor(origin);
        File compressed = new File(origin.getParent(), "comp/" + origin.getName());
        // For an 800×600 photo the key is the compressed path with .croped.jpg appended, and the
        // intermediate compressed file has been removed.
        assertEquals(compressed.getPath() + ".croped.jpg", key);
        assertFalse(compressed.exists());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(key, size);
        // The cropped image must match the camera panel's width-to-height ratio within 0.02.
        assertEquals(fragment.mCameraPanelView.getWidth() / (float) fragment.mCameraPanelView.getHeight(),
                size.outWidth / (float) size.outHeight, 0.02f);
    }

    @Test
    public void cropFallsBackToTheUncroppedFile() throws Exception {
        await(() -> fragment.mCameraPanelView.getHeight() > 0);
        // For a tall 300×900 photo the key is the compressed file itself, without the .croped.jpg
        // suffix.
        File origin = jpeg(300, 900);
        call("compressPicture", String.class, origin.getPath());
        String key = pendingKeyFor(origin);
        assertEquals(new File(origin.getParent(), "comp/" + origin.getName()).getPath(), key);
    }

    @Test
    public void aspectRatioClosestToThePreview() throws Exception {
        // pickAspectRatio picks the CameraX ratio closest to the preview's shape, whichever side
        // is longer: 1080×1920 gives 16:9 and 1600×1200 gives 4:3; a zero width gives 4:3, and
        // zero by zero gives 16:9.
        assertEquals(AspectRatio.RATIO_16_9, aspectRatio(1080, 1920));
        assertEquals(AspectRatio.RATIO_4_3, aspectRatio(1600, 1200));
        assertEquals(AspectRatio.RATIO_4_3, aspectRatio(0, 1200));
        assertEquals(AspectRatio.RATIO_16_9, aspectRatio(0, 0));
    }

    private Object aspectRatio(int width, int height) throws Exception {
        Method m = TeacherActFragment.class.getDeclaredMethod("pickAspectRatio", int.class, int.class);
        m.setAccessible(true);
        return m.invoke(fragment, width, height);
    }
}
