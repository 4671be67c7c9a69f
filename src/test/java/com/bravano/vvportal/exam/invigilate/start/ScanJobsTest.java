package com.bravano.vvportal.exam.invigilate.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bravano.vvportal.AppTestBase;
import com.bravano.vvportal.browser.PureWebActivity;
import com.bravano.vvportal.exam.invigilate.act.teacher.TeacherActWarningFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.ExamClosedFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.PrepareFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.teacher.SignedStudentListFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.teacher.TeacherPrepareFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.touchv.xianshangkao.R;
import common.BroadcastHelper;
import db.ExamViewModel;

/** The jobs that talk to the exam server stand-in, each driven by a scan result. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest extends AppTestBase {

    /**
     * Scan codes are appended to this base; for example, SERVER + "st1?type=5" asks for student
     * st1.
     */
    private static final String SERVER = "http://127.0.0.1:8765/s/";
    /**
     * The entry screen's start button, from which the scans that begin each flow are made.
     */
    private static final int START = R.id.fr_exam_invigilate_entry_bt_start;

    private ExamViewModel viewModel;

    @Before
    public void start() {
        awaitServer();
        launch();
        viewModel = new ViewModelProvider(activity).get(ExamViewModel.class);
    }

    /**
     * Reads from the top fragment's view; requireView throws if that fragment has no view yet.
     */
    private String text(int id) {
        return ((TextView) top().requireView().findViewById(id)).getText().toString();
    }

    /**
     * Compares only the latest toast, so an older toast with the same text does not count.
     */
    private void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void studentScanShowsPrepareScreen() {
        scan(START, SERVER + "st1?type=5");
        await(() -> top() instanceof PrepareFragment);
        assertEquals("张小明", text(R.id.fr_exam_invigilate_prepare_tv_name));
        assertEquals("钢琴五级", text(R.id.fr_exam_invigilate_prepare_tv_subject));
        // The subject id S1001 comes from the st1 response, and the link's type=5 is stored as the
        // invigilate type.
        assertEquals("S1001", viewModel.getExamInfo().getValue().getDetail().getSubjectId());
        assertEquals("5", viewModel.getInvigilateType().getValue());
    }

    @Test
    public void studentScanOfClosedUnknownOrOtherLink() {
        scan(START, SERVER + "st2?type=5");
        await(() -> top() instanceof ExamClosedFragment);
        // Back and idle return to the entry screen before the next scan from the start button.
        activity.onBackPressed();
        idle();

        // Unknown code st9 produces only a toast and no new screen.
        scan(START, SERVER + "st9?type=5");
        awaitToast("无法获取考试信息，请检查二维码");

        // A link outside the /s/ path is not looked up. It opens PureWebActivity with the whole
        // link as the "url" extra.
        scan(START, "http://127.0.0.1:8765/agreement.html?type=1");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(PureWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/agreement.html?type=1", web.getStringExtra("url"));
    }

    @Test
    public void teacherScanShowsSession() {
        scan(START, SERVER + "se1?type=6");
        await(() -> top() instanceof TeacherPrepareFragment);
        assertEquals("第一考场", text(R.id.fr_exam_invigilate_teacher_prepare_tv_room));
        assertEquals("R01", viewModel.getSessionInfo().getValue().getDetail().getSessionId());
    }

    @Test
    public void teacherScanOfSessionAnHourAheadOrAnotherDay() {
        // Session se2 is refused from the start button with a warning screen, and se3 is refused
        // with a different message.
        scan(START, SERVER + "se2?type=6");
        await(() -> top() instanceof TeacherActWarningFragment);
        assertEquals("距离考试开始超过一小时，不能签到", text(R.id.fr_exam_invigilate_teacher_warning_tv_message));
        activity.onBackPressed();
        idle();

        scan(START, SERVER + "se3?type=6");
        await(() -> top() instanceof TeacherActWarningFragment);
        assertEquals("不是今天的考试，不能签到", text(R.id.fr_exam_invigilate_teacher_warning_tv_message));
        // After the refused scan, no session info is stored.
        assertEquals(null, viewModel.getSessionInfo().getValue());
    }

    @Test
    public void teacherSignsStudentInOrIsRefused() {
        scan(START, SERVER + "se1?type=6");
        await(() -> top() instanceof TeacherPrepareFragment);
        // The signed-in count arrives as a string, so it is parsed here to compare after the
        // sign-in.
        int signed = Integer.parseInt(viewModel.getSessionInfo().getValue().getDetail().getUserNum());

        // Scanning a student from the session's prepare screen signs them in. The success screen
        // shows name and subject separated by two spaces.
        scan(R.id.fr_exam_invigilate_teacher_prepare_bt_scan, SERVER + "st3?type=5");
        await(() -> top() instanceof TeacherActWarningFragment);
        assertEquals("签到成功", text(R.id.fr_exam_invigilate_teacher_warning_tv_message));
        assertEquals("王芳  美术二级", text(R.id.fr_exam_invigilate_teacher_warning_tv_student));
        // The count rises by exactly one; for example, 3 before becomes 4 after.
        await(() -> Integer.parseInt(viewModel.getSessionInfo().getValue().getDetail().getUserNum()) == signed + 1);
        // The teacher flow leaves invigilate type 6 even though the student link carried type=5.
        assertEquals("6", viewModel.getInvigilateType().getValue());

        scan(R.id.fr_exam_invigilate_teacher_warning_bt_scan, SERVER + "st2?type=5");
        // The refusal for st2 arrives on the same warning screen, so the wait is on the message
        // text, not on the screen type.
        await(() -> "该考生不在本场次，签到失败".equals(text(R.id.fr_exam_invigilate_teacher_warning_tv_message)));
    }

    @Test
    public void signedListShowsSignedStudents() {
        scan(START, SERVER + "se1?type=6");
        await(() -> top() instanceof TeacherPrepareFragment);
        scan(R.id.fr_exam_invigilate_teacher_prepare_bt_scan, SERVER + "st1?type=5");
        await(() -> top() instanceof TeacherActWarningFragment);
        activity.onBackPressed();
        idle();

        click(R.id.fr_exam_invigilate_teacher_prepare_bt_signed_list);
        await(() -> top() instanceof SignedStudentListFragment);
        ListView list = top().requireView().findViewById(R.id.fr_exam_invigilate_signed_list);
        // The adapter is set only after the list has loaded.
        await(() -> list.getAdapter() != null);
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // |= keeps found true once any row starts with the name, the subject and two spaces;
            // the rest of the row is not checked.
            found |= list.getAdapter().getItem(i).toString().startsWith("张小明  钢琴五级  ");
        }
        assertTrue(found);
    }

    @Test
    public void signedListOfUnknownSessionShowsToast() throws Exception {
        // Saving unknown session R404 directly opens the teacher prepare screen without a scan,
        // and the list request for it then fails with a toast.
        activity.saveSessionInfo(new JSONObject("{\"status\":\"1\",\"data\":{\"session_id\":\"R404\"}}"), true);
        await(() -> top() instanceof TeacherPrepareFragment);
        click(R.id.fr_exam_invigilate_teacher_prepare_bt_signed_list);
        awaitToast("无法获取签到考生列表");
    }

    @Test
    public void submitFinishesWaitingExamOnce() {
        scan(START, SERVER + "st3?type=5");
        await(() -> top() instanceof PrepareFragment);
        // The process is forced to the waiting-finish state so a submit broadcast can finish the
        // exam.
        viewModel.getExamProcess().setValue("exam_process_09_waiting_finish");

        BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_do_submit"));
        await(() -> "exam_process_10_finished".equals(viewModel.getExamProcess().getValue()));

        // A second submit shows a please-wait toast instead of finishing again.
        BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_do_submit"));
        awaitToast("正在交卷，请稍候");
    }
}
