/*
 * Covers the settings pages, the update prompt, the camera rationale, the QR scanner's result and
 * restoring StartActivity from saved state. Update tests change the shared BaseApplication appInfo
 * before launch. The prompt is looked up by its fragment tag ALERT_UPDATE_APP, and a download
 * appears as an ACTION_VIEW intent carrying DOWNLOAD. Tests that launch more than once close the
 * activity between launches, so each launch decides afresh whether to prompt.
 */
package com.bravano.vvportal.exam.invigilate.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bravano.vvportal.AppTestBase;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.datasource.bean.AppInfo;
import com.bravano.vvportal.exam.invigilate.start.entry.EntryFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.PrepareFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.teacher.TeacherPrepareFragment;
import com.bravano.vvportal.fragment.dialog.UpdateAppDialogFragment;
import com.bravano.vvportal.personal.AboutUsFragment;
import com.bravano.vvportal.personal.AgreementFragment;
import com.bravano.vvportal.personal.SettingFragment;

import com.bravano.vvportal.exam.invigilate.util.ExamInvigilateQRCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.touchv.xianshangkao.R;
import db.ExamViewModel;

/** Settings, the update prompt, the camera permission and restore. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUpdateTest extends AppTestBase {

    /**
     * The address every download intent in these tests must carry.
     */
    private static final String DOWNLOAD = "http://127.0.0.1:8765/download/app.apk";

    @Test
    public void settingsShowPagesAboutUsAndClose() {
        launch();
        click(R.id.fr_exam_invigilate_entry_bt_setting);
        assertTrue(top() instanceof SettingFragment);

        click(R.id.fr_setting_agreement);
        assertTrue(top() instanceof AgreementFragment);
        WebView page = top().requireView().findViewById(R.id.fr_agreement_web);
        // Each settings page is loaded into the same WebView id, so the last loaded URL identifies
        // the page.
        assertEquals("http://127.0.0.1:8765/agreement.html", shadowOf(page).getLastLoadedUrl());
        // Close on a page returns to settings, not to the entry screen.
        click(R.id.fr_agreement_close);
        assertTrue(top() instanceof SettingFragment);

        click(R.id.fr_setting_privacy);
        page = top().requireView().findViewById(R.id.fr_agreement_web);
        assertEquals("http://127.0.0.1:8765/privacy.html", shadowOf(page).getLastLoadedUrl());
        click(R.id.fr_agreement_close);

        click(R.id.fr_setting_about_us);
        assertTrue(top() instanceof AboutUsFragment);
        assertEquals("版本 1.0.0", ((TextView) top().requireView().findViewById(R.id.fr_about_us_version)).getText().toString());
        activity.onBackPressed();
        idle();

        // With no active network, tapping a page shows a toast, and the top fragment stays on
        // settings.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.fr_setting_agreement);
        assertEquals("网络异常，请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof SettingFragment);

        // Close on settings returns to the entry screen.
        click(R.id.fr_setting_close);
        assertTrue(top() instanceof EntryFragment);
    }

    /**
     * Changes the application's own appInfo, so the next launch sees these versions. The object is
     * returned so a test can also set updateCheck.
     */
    private static AppInfo appInfo(String appVersion, String examVersion) {
        AppInfo info = BaseApplication.instance.appInfo;
        info.appVersion = appVersion;
        info.examVersion = examVersion;
        return info;
    }

    /**
     * Returns null when no prompt was shown, which the no-prompt assertions rely on.
     */
    private UpdateAppDialogFragment prompt() {
        return (UpdateAppDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ALERT_UPDATE_APP");
    }

    @Test
    public void newerInstallPromptsAndConfirmDownloads() {
        // An appVersion of 0.9 with an empty exam version is enough to prompt at launch.
        appInfo("0.9", "");
        launch();
        prompt().requireView().findViewById(R.id.alert_update_app_confirm).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(DOWNLOAD, download.getDataString());
    }

    @Test
    public void newerThanExamVersionPromptsOnceAndCancelDownloads() {
        appInfo("1.0.0", "0.9.5");
        launch();
        // Launch records both versions in AppPrefs, which decides whether later launches prompt.
        assertEquals("0.9.5", prefs.AppPrefs.getExamVersion());
        assertEquals("1.0.0", prefs.AppPrefs.getAppVersion());
        // In this case confirm starts no activity, as the null check shows.
        prompt().requireView().findViewById(R.id.alert_update_app_confirm).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        close();

        launch();
        // A second launch with the same saved versions shows no prompt.
        assertNull(prompt());
        close();

        // Lowering the saved app version to 0.8 brings the prompt back, and this time cancel opens
        // the download.
        prefs.AppPrefs.saveAppVersion("0.8");
        launch();
        prompt().requireView().findViewById(R.id.alert_update_app_cancel).performClick();
        assertEquals(DOWNLOAD, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noPromptWithoutUpdateCheckOrVersions() {
        // With updateCheck 0 there is no prompt even when versions are given. With updateCheck 1
        // and empty versions there is none either.
        appInfo("0.9", "0.9").updateCheck = 0;
        launch();
        assertNull(prompt());
        close();
        appInfo("", "").updateCheck = 1;
        launch();
        assertNull(prompt());
    }

    @Test
    public void recreatedPromptOnlyGetsTheNewCallback() {
        appInfo("0.9", "");
        launch();
        // After recreation exactly one prompt exists, and its confirm starts the download from the
        // new activity, where the intent is recorded.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpdateAppDialogFragment).count());
        prompt().requireView().findViewById(R.id.alert_update_app_confirm).performClick();
        assertEquals(DOWNLOAD, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void cameraRationaleContinuesOrCancels() {
        launch();
        // With the rationale flag set, tapping start shows an explanation dialog before anything
        // else.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        click(R.id.fr_exam_invigilate_entry_bt_start);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("扫描二维码需要使用相机，请允许使用相机", shadowOf(rationale).getMessage().toString());
        // The negative button gives a toast and starts no scanner for a result.
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> "没有相机权限，无法扫描二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        click(R.id.fr_exam_invigilate_entry_bt_start);
        // The old dialog stays the latest until a new one appears, so the wait is on a different
        // instance.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != rationale);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The positive button starts an activity whose class name ends in BridgeActivity; only
        // that suffix is checked.
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("BridgeActivity"));
    }

    @Test
    public void scannerReturnsDecodedTextAsResultTwo() throws Exception {
        ActivityController<ExamInvigilateQRCodeActivity> scanner = Robolectric.buildActivity(ExamInvigilateQRCodeActivity.class).setup();
        BarcodeView view = ((DecoratedBarcodeView) scanner.get().findViewById(R.id.exam_invigilate_qrcode_scanner)).getBarcodeView();
        // BarcodeView keeps its decode callback in a private field. Calling it directly delivers a
        // decoded result without any camera frames.
        Field decoded = BarcodeView.class.getDeclaredField("callback");
        decoded.setAccessible(true);
        ((BarcodeCallback) decoded.get(view)).barcodeResult(
                new BarcodeResult(new Result("http://127.0.0.1:8765/s/st1?type=5", null, null, BarcodeFormat.QR_CODE), null));
        // The scanner returns result code 2 with the text in the "data" extra, then finishes.
        assertEquals(2, shadowOf(scanner.get()).getResultCode());
        assertEquals("http://127.0.0.1:8765/s/st1?type=5", shadowOf(scanner.get()).getResultIntent().getStringExtra("data"));
        assertTrue(scanner.get().isFinishing());
    }

    @Test
    public void restoreKeepsExamStateWithOneEntryScreen() {
        awaitServer();
        launch();
        scan(R.id.fr_exam_invigilate_entry_bt_start, "http://127.0.0.1:8765/s/st1?type=5");
        await(() -> top() instanceof PrepareFragment);
        // A student scan followed by a session scan leaves both exam info and session info set
        // before state is saved.
        activity.onBackPressed();
        scan(R.id.fr_exam_invigilate_entry_bt_start, "http://127.0.0.1:8765/s/se1?type=6");
        await(() -> top() instanceof TeacherPrepareFragment);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        close();

        // The new activity is built from the saved bundle alone, so every value below must come
        // back through it.
        controller = Robolectric.buildActivity(StartActivity.class).setup(saved);
        activity = controller.get();
        idle();
        ExamViewModel viewModel = new ViewModelProvider(activity).get(ExamViewModel.class);
        assertEquals("NORM", viewModel.getExamMode().getValue());
        assertEquals("exam_process_00_prepare", viewModel.getExamProcess().getValue());
        assertEquals("S1001", viewModel.getExamInfo().getValue().getDetail().getSubjectId());
        // processingSubjectId is restored as well, matching the subject id S1001 from the student
        // scan.
        assertEquals("S1001", viewModel.getProcessingSubjectId().getValue());
        assertEquals("R01", viewModel.getSessionInfo().getValue().getDetail().getSessionId());
        assertTrue(top() instanceof TeacherPrepareFragment);
        // Restore brings back the teacher screen without adding a second entry screen.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EntryFragment).count());
    }
}
