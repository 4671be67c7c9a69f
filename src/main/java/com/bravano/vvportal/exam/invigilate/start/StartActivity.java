/*
 * Drives the on-device exam invigilation flow: it hosts a stack of fragments in one container,
 * switches between portrait and a locked landscape fullscreen mode, and checks airplane mode,
 * network and volume before the student exam view is shown. Commands arrive as local broadcasts
 * handled by ExamActionReceiver and as EventBus events, and results are kept in a shared
 * ExamViewModel that onSaveInstanceState writes out and onCreate reads back. QR scans go through a
 * camera permission request and onActivityResult to handleQrResult, and the subject or session
 * data looked up from them is fetched on the application executor. Two single-thread schedulers
 * run from onCreate until onDestroy: one refreshes temporary OSS credentials, the other uploads
 * compressed photos queued in the ViewModel, and the local files are deleted once a broadcast
 * reports the upload done.
 */
package com.bravano.vvportal.exam.invigilate.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.browser.PureWebActivity;
import com.bravano.vvportal.exam.invigilate.act.ActFragment;
import com.bravano.vvportal.exam.invigilate.act.ActWarningFragment;
import com.bravano.vvportal.exam.invigilate.act.teacher.TeacherActFragment;
import com.bravano.vvportal.exam.invigilate.act.teacher.TeacherActWarningFragment;
import com.bravano.vvportal.exam.invigilate.start.entry.EntryFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.ExamClosedFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.PrepareFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.teacher.SignedStudentListFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.teacher.TeacherPrepareFragment;
import com.bravano.vvportal.exam.invigilate.util.ExamInvigilateQRCodeActivity;
import com.bravano.vvportal.fragment.dialog.UpdateAppDialogFragment;
import com.bravano.vvportal.personal.PersonalEventHost;
import com.bravano.vvportal.personal.PersonalFragmentHost;

import cn.touchv.xianshangkao.R;

import net.RequestCallback;
import net.RequestWorker;
import net.ResponseParser;

import scan.QrLinkDispatcher;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import helper.CameraPermission;

import common.UrlParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import alert.AlertHelper;

import entity.PermissionCheck;
import entity.Version;

/**
 * 监考流程的起始界面
 */

public class StartActivity extends BaseActivity
        implements PersonalFragmentHost.PersonalFragmentListener, callback.PageCallback {

    // 主界面的内容容器
    protected int containerId;

    // 考试相关交互行为的广播接收器
    protected ExamActionReceiver actionReceiver;

    // 考试相关的共享交互数据ViewModel
    protected db.ExamViewModel examViewModel;

    // 图片上传的定时任务的ScheduledExecutorService
    private ScheduledExecutorService picUploadScheduler;

    // 临时密钥刷新定时任务的ScheduledExecutorService
    private ScheduledExecutorService stsRefreshScheduler;

    // 临时密钥刷新的定时间隔（秒）
    private static final long STS_REFRESH_RATE = 1200;

    /**
     * Extra keys for the two photo paths; uploadPic's success callback puts both into its
     * exam_invigilate_pic_uploaded broadcast, and the receiver reads the same keys in its
     * pic_compressed and pic_uploaded cases, so a rename must change every side.
     */
    private static final String KEY_PARAM_COMPRESSED_PIC_PATH = "KEY_PARAM_COMPRESSED_PIC_PATH";
    private static final String KEY_PARAM_ORIGIN_PIC_PATH = "KEY_PARAM_ORIGIN_PIC_PATH";

    // 上传中的图片 key:压缩图片绝对路径 value:原图绝对路径
    private static Hashtable<String, String> uploadingPics;

    // 版本更新
    private AlertDialogCallback alertCallback;

    /**
     * Set to true by onActivityResult only when a scan came back with resultCode 2 and was passed
     * to handleQrResult; onResume reads it to decide whether a hidden teacher warning should be
     * popped.
     */
    boolean resultHandled;

    // 临时密钥相关参数
    private String accessKeyId;
    /**
     * Temporary OSS credentials and upload target, written by the fetchStsToken callback on a
     * worker thread and read by uploadPic to build each client and request; stsExpiration also
     * drives the refresh test in checkUploadTask. Until the first fetch answers, they are null.
     */
    private String accessKeySecret;
    private String securityToken;
    private String stsExpiration;
    private String ossBucket;
    private String ossEndpoint;
    // OSS REGION
    private String ossRegion;

    @Override
    protected void onActionChecked(entity.Action action, PermissionCheck permissionCheck, boolean isGranted) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_invigilate_start);
        containerId = R.id.exam_invigilate_root_container;
        EventBus.getDefault().register(this);
        // 注册广播接收器
        registerExamReceiver();
        // 启动图片上传定时任务
        startPicUploadTimer();
        // 启动临时密钥刷新定时任务
        startStsRefresh();
        // 初始化ViewModel
        examViewModel = new ViewModelProvider(this).get(db.ExamViewModel.class);
        // On recreation each value is read back under the ei_ keys written in onSaveInstanceState;
        // a missing exam or simulate stage falls back to exam_process_00_prepare, so both flows
        // always have a defined stage.
        if (null != savedInstanceState) {
            // 从“记住考试状态”中恢复ViewModel数据
            examViewModel.getExamMode().postValue(savedInstanceState.getString("ei_exammode"));
            examViewModel.getExamProcess().postValue(savedInstanceState.getString("ei_examprocess") != null
                    ? savedInstanceState.getString("ei_examprocess")
                    : "exam_process_00_prepare");
            examViewModel.getSimulateProcess().postValue(savedInstanceState.getString("ei_simulateprocess") != null
                    ? savedInstanceState.getString("ei_simulateprocess")
                    : "exam_process_00_prepare");
            examViewModel.getEndSubjectId().postValue(savedInstanceState.getString("ei_endsubjectid"));
            examViewModel.getUploadTimeLimit().postValue(savedInstanceState.getString("ei_uploadtimelimit"));
            // false makes saveExamInfo only rebuild the ExamInfo object without navigating; a
            // missing or unparsable saved JSON string throws and is ignored, leaving exam info
            // unset.
            try {
                saveExamInfo(new JSONObject(savedInstanceState.getString("ei_examinfojson")), false);
            } catch (Exception ignore) {
            }
            examViewModel.getProcessingSubjectId().postValue(savedInstanceState.getString("ei_processingsubjectid"));
            // Same for session data; false keeps saveSessionInfo from pushing the teacher prepare
            // screen on top of the restored fragments.
            try {
                saveSessionInfo(new JSONObject(savedInstanceState.getString("ei_sessioninfojson")), false);
            } catch (Exception ignore) {
            }
        } else {
            // 默认试考状态为“待处理”
            examViewModel.getExamProcess().postValue("exam_process_00_prepare");
            // Together with the line above, a fresh start puts both the real and the simulated
            // flow at exam_process_00_prepare, the value startExam checks before moving a flow to
            // exam_process_01_waiting_identify.
            examViewModel.getSimulateProcess().postValue("exam_process_00_prepare");
        }
        // 检查版本更新
        checkUpdateAlert();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Only a fresh start adds the entry fragment; after recreation the FragmentManager
        // restores the saved fragment stack itself.
        if (savedInstanceState == null) {
            showEntryFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to the foreground, a teacher act view on top gets its cover hidden. A teacher
        // warning on top that is hidden is popped through onBackPressed, whose handleBack path
        // also resumes the teacher act view, unless onActivityResult has just handled a scan, in
        // which case handleQrResult drives the next step.
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
        if (fragment instanceof TeacherActFragment) {
            ((TeacherActFragment) fragment).hideCover();
        } else if (fragment instanceof TeacherActWarningFragment && !resultHandled && !fragment.isVisible()) {
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning in the teacher act view stops whenever the activity leaves the foreground;
        // onActivityResult and the teacher warning branch of handleBack restart it through
        // resumeTeacherActFragment.
        pauseTeacherAct();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate.
        if (examViewModel.getExamMode() != null) {
            outState.putString("ei_exammode", examViewModel.getExamMode().getValue());
        }
        if (examViewModel.getExamProcess() != null) {
            outState.putString("ei_examprocess", examViewModel.getExamProcess().getValue());
        }
        if (examViewModel.getSimulateProcess() != null) {
            outState.putString("ei_simulateprocess", examViewModel.getSimulateProcess().getValue());
        }
        if (examViewModel.getEndSubjectId() != null) {
            outState.putString("ei_endsubjectid", examViewModel.getEndSubjectId().getValue());
        }
        if (examViewModel.getUploadTimeLimit() != null) {
            outState.putString("ei_uploadtimelimit", examViewModel.getUploadTimeLimit().getValue());
        }
        // Exam and session info are saved as their raw JSON text, because onCreate rebuilds the
        // objects by passing that text back through saveExamInfo and saveSessionInfo.
        if (examViewModel.getExamInfoJson() != null) {
            outState.putString("ei_examinfojson", examViewModel.getExamInfoJson().getValue());
        }
        if (examViewModel.getProcessingSubjectId() != null) {
            outState.putString("ei_processingsubjectid", examViewModel.getProcessingSubjectId().getValue());
        }
        if (examViewModel.getSessionInfoJson() != null) {
            outState.putString("ei_sessioninfojson", examViewModel.getSessionInfoJson().getValue());
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the EventBus registration, the broadcast receiver and both
        // schedulers; shutdown lets a running tick finish but cancels the later periodic runs.
        EventBus.getDefault().unregister(this);
        common.BroadcastHelper.unregisterReceiver(actionReceiver);
        try {
            if (null != picUploadScheduler && !picUploadScheduler.isShutdown()) {
                picUploadScheduler.shutdown();
            }
        } catch (Exception ignore) {
        }
        try {
            if (null != stsRefreshScheduler && !stsRefreshScheduler.isShutdown()) {
                stsRefreshScheduler.shutdown();
            }
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

    @Override
    public void onAgreementClick() {
        FragmentManager fm = getSupportFragmentManager();
        // Agreement and privacy pages are refused with the network error when offline; both open
        // under the same FRAG_AGREEMENT tag and differ only in the last argument, 1 for agreement
        // and 2 for privacy.
        if (!RequestWorker.isNetworkAvailable()) {
            showNetworkError();
            return;
        }
        common.FragmentNavigator.showAgreement(fm, "FRAG_AGREEMENT", containerId, 1);
    }

    @Override
    public void onPrivacyClick() {
        FragmentManager fm = getSupportFragmentManager();
        if (!RequestWorker.isNetworkAvailable()) {
            showNetworkError();
            return;
        }
        common.FragmentNavigator.showAgreement(fm, "FRAG_AGREEMENT", containerId, 2);
    }

    @Override
    public void onAboutUsClick() {
        FragmentManager fm = getSupportFragmentManager();
        common.FragmentNavigator.showAboutUs(fm, "FRAG_ABOUT_US", this, containerId);
    }

    @Override
    public void onLoginClick() {
    }

    @Override
    public void onLogoutClick() {
    }

    @Override
    public void onCloseClick() {
        // Closing from the personal pages, and the CloseAgreementEvent that routes here, pass
        // closeDirectly true, so an exam view on top is popped instead of being asked through its
        // own back button.
        handleBack(true);
    }

    @Override
    public void onBackPressed() {
        // The back key passes false, letting an exam view on top handle the key itself.
        handleBack(false);
    }

    /**
     * 处理返回操作
     *
     * @param closeDirectly 考试中的界面是否直接关闭
     */
    public void handleBack(boolean closeDirectly) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(containerId);
        // The entry screen is the bottom of the flow, so back there goes to the double-press exit
        // check instead of popping anything.
        if (fragment instanceof EntryFragment) {
            confirmExit();
            return;
        }
        // Popping a student warning returns the window to portrait; popping a teacher warning
        // first relocks landscape, restarts the teacher act view underneath and removes its cover.
        if (fragment instanceof ActWarningFragment) {
            resetWindowFlags();
        } else if (fragment instanceof TeacherActWarningFragment) {
            Fragment actFragment = fm.findFragmentByTag("frag_exam_invigilate_teacher_act");
            if (actFragment instanceof TeacherActFragment) {
                resumeTeacherActFragment();
                ((TeacherActFragment) actFragment).hideCover();
            }
        } else if (fragment instanceof ActFragment || fragment instanceof TeacherActFragment) {
            // Without closeDirectly the exam view decides what back means and nothing is popped
            // here; with it, the window is reset to portrait before the exam view is popped.
            if (!closeDirectly) {
                if (fragment instanceof ActFragment) {
                    ((ActFragment) fragment).onBackBtnClick();
                } else {
                    ((TeacherActFragment) fragment).onBackBtnClick();
                }
                return;
            }
            resetWindowFlags();
        }
        super.onBackPressed();
    }

    @Override
    public void confirmExit() {
        // Double-press exit using the shared BaseActivity.lastBackPressTime. Example: presses at
        // 10000 and 11500 ms are 1500 apart, so the activity finishes; presses at 10000 and 12500
        // are 2500 apart, so only the toast shows again and the time is updated.
        long cTime = System.currentTimeMillis();
        //如果上次点击返回键的时间跟本次的时间大于2000毫秒就弹出提示框
        if (cTime - BaseActivity.lastBackPressTime > 2000) {
            showToast(R.string.sts_14024);
            BaseActivity.lastBackPressTime = cTime;
        } else {
            finish();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onUserChanged() {
    }

    @Override
    public void onClearCacheClick() {
    }

    @Override
    public void onCheckUpdateClick() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset on every result so that a value from an earlier scan does not reach onResume's
        // check.
        resultHandled = false;
        switch (requestCode) {
            case 1: {
                // Request code 1 is the one openQrScanner uses. Only resultCode 2 counts as a
                // scan; any other code, including a cancelled scan, falls through with
                // resultHandled false. A null data intent gives the string e.
                String result = data != null ? data.getStringExtra("data") : "e";
                if (resultCode == 2) {
                    resultHandled = true;
                    // 处理二维码扫描结果
                    handleQrResult(result);
                }
                break;
            }
            default:
                break;
        }
        // Without a handled scan, the teacher act view, if one exists, is relocked to landscape
        // and scheduled to resume.
        if (!resultHandled) {
            // 返回的时候恢复老师监考的处理流程
            resumeTeacherActFragment();
        }
    }

    public int getContainerId() {
        return containerId;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoSetting(event.GoSettingEvent mGoSetting) {
        FragmentManager fm = getSupportFragmentManager();
        common.FragmentNavigator.showSetting(fm, "FRAG_SETTING", this, this, containerId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAgreement(PersonalEventHost.CloseAgreementEvent event) {
        onCloseClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoAct(event.GoActEvent mGoAct) {
        if (null == examViewModel) {
            return;
        }
        // Real exam path: mode NORM and scan role ast are set, and only the camera permission and
        // scanner start here; what follows depends on the scanned code in handleQrResult.
        examViewModel.getExamMode().postValue("NORM");
        examViewModel.getScanRole().postValue("ast");
        requestCameraPermission();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoSimulate(event.GoSimulateEvent mGoSimulate) {
        if (null == examViewModel) {
            return;
        }
        // A simulation needs no scan, so the mode is set and startExam runs at once with SIMU.
        examViewModel.getExamMode().postValue("SIMU");
        // 启动试考
        startExam("SIMU");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoReadComment(event.GoReadCommentEvent mGoReadComment) {

        openUrl("https://data1.vendor.example/cust/art-exam/person-applylist-detail-upload-introduction.html?time=");

    }

    /**
     * 启动考试
     *
     * @param mode 考试方式 考试/试考
     */
    protected void startExam(String mode) {
        // The window is locked to landscape fullscreen before the checks, so a warning from
        // checkEnvironment also shows in that mode; popping that warning in handleBack is what
        // returns to portrait.
        lockLandscapeFullscreen();
        if (checkEnvironment() != 0) {
            return;
        }
        // Stage rules: a simulation may restart from prepare or finished, so it can be repeated; a
        // real exam only leaves prepare. Example: SIMU at exam_process_10_finished goes back to
        // exam_process_01_waiting_identify, while NORM at that stage stays finished.
        if ("SIMU".equals(mode)) {
            if ("exam_process_00_prepare".equals(examViewModel.getSimulateProcess().getValue())
                    || "exam_process_10_finished".equals(examViewModel.getSimulateProcess().getValue())) {
                examViewModel.getSimulateProcess().postValue("exam_process_01_waiting_identify");
            }
        } else {
            if ("exam_process_00_prepare".equals(examViewModel.getExamProcess().getValue())) {
                examViewModel.getExamProcess().postValue("exam_process_01_waiting_identify");
            }
        }
        // A warning left over from an earlier failed check is hidden before the exam view is added
        // above it.
        dismissActWarning();
        showActFragment(mode);
    }

    /**
     * 处理考试结束
     */
    protected void handleExamFinish() {
        resetWindowFlags();
    }

    // 显示入口Fragment
    private void showEntryFragment() {
        // Each show method looks its fragment up by tag first, so a repeated call adds nothing;
        // new fragments are added rather than replaced and put on the back stack, so earlier
        // screens stay underneath and back pops them in order.
        FragmentManager fm = getSupportFragmentManager();
        EntryFragment f = (EntryFragment) fm.findFragmentByTag("frag_exam_invigilate_entry");
        if (null == f) {
            f = EntryFragment.newInstance();
            fm.beginTransaction().add(containerId, f, "frag_exam_invigilate_entry").addToBackStack(null).commit();
        }
    }

    // 显示考试准备Fragment
    protected void showPrepareFragment() {
        FragmentManager fm = getSupportFragmentManager();
        PrepareFragment f = (PrepareFragment) fm.findFragmentByTag("frag_exam_invigilate_prepare");
        if (null == f) {
            f = PrepareFragment.newInstance();
            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(containerId, f, "frag_exam_invigilate_prepare").addToBackStack(null).commit();
        }
    }

    // 显示考试已经关闭的Fragment
    private void showExamClosed() {
        FragmentManager fm = getSupportFragmentManager();
        ExamClosedFragment f = (ExamClosedFragment) fm.findFragmentByTag("frag_exam_invigilate_closed");
        if (null == f) {
            f = ExamClosedFragment.newInstance();
            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(containerId, f, "frag_exam_invigilate_closed").addToBackStack(null).commit();
        }
    }

    // 显示考试中的Fragment
    private void showActFragment(String mode) {
        FragmentManager fm = getSupportFragmentManager();
        ActFragment f = (ActFragment) fm.findFragmentByTag("frag_exam_invigilate_act");
        if (null == f) {
            f = ActFragment.newInstance();
            f.setExamMode(mode);
            // A simulation gets no exam info; a real exam gets the ExamInfo last posted by
            // saveExamInfo. Both are set only when the fragment is first created, so a later call
            // with another mode reuses the existing fragment unchanged.
            if ("SIMU".equals(mode)) {
                f.setExamInfo(null);
            } else {
                f.setExamInfo(examViewModel.getExamInfo().getValue());
            }
            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(containerId, f, "frag_exam_invigilate_act").addToBackStack(null).commit();
        }
    }

    // 显示考试中的报错Fragment
    private void showActWarning(int warningType) {
        FragmentManager fm = getSupportFragmentManager();
        // At most one student warning exists: if it is already added but hidden by
        // dismissActWarning, it is shown again and refreshed with the new type instead of a second
        // one being stacked.
        ActWarningFragment f = (ActWarningFragment) fm.findFragmentByTag("frag_exam_invigilate_act_warning");
        if (null == f) {
            f = ActWarningFragment.newInstance();
            f.setWarningType(warningType);
            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(containerId,
                    f, "frag_exam_invigilate_act_warning").addToBackStack(null).commit();
        } else {
            fm.beginTransaction().show(f).commit();
            f.setWarningType(warningType);
            f.refreshWarning();
        }
    }

    // 显示老师的准备Fragment
    protected void showTeacherPrepare() {
        FragmentManager fm = getSupportFragmentManager();
        TeacherPrepareFragment f = (TeacherPrepareFragment) fm.findFragmentByTag("frag_exam_invigilate_teacher_prepare");
        if (null == f) {
            f = TeacherPrepareFragment.newInstance();
            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(containerId,
                    f, "frag_exam_invigilate_teacher_prepare").addToBackStack(null).commit();
        }
    }

    // 显示老师的考试中的Fragment
    protected void showTeacherAct() {
        FragmentManager fm = getSupportFragmentManager();
        TeacherActFragment f = (TeacherActFragment) fm.findFragmentByTag("frag_exam_invigilate_teacher_act");
        if (null == f) {
            f = TeacherActFragment.newInstance();
            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(containerId,
                    f, "frag_exam_invigilate_teacher_act").addToBackStack(null).commit();
        }
    }

    // 显示未开启飞行模式的报错Fragment
    private void showAirplaneWarning() {
        // Warning types used here are 1 for airplane mode, 2 for network and 3 for volume, the
        // same codes checkEnvironment returns.
        showActWarning(1);
    }

    // 显示网络异常报错的Fragment
    private void showNetworkWarning() {
        showActWarning(2);
    }

    // 显示老师的考试检测环境异常报错的Fragment
    private TeacherActWarningFragment showTeacherActWarning(int warningType) {
        // The fragment is returned so callers can fill in more, as handleTeacherSignIn does with
        // the student info; the add is committed asynchronously, so a new instance is returned
        // before it is attached.
        TeacherActWarningFragment fragment = null;
        FragmentManager fm = getSupportFragmentManager();
        fragment = (TeacherActWarningFragment) fm.findFragmentByTag("frag_exam_invigilate_teacher_act_warning");
        if (null == fragment) {
            fragment = TeacherActWarningFragment.newInstance();
            fragment.setWarningType(warningType);
            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(containerId,
                    fragment, "frag_exam_invigilate_teacher_act_warning").addToBackStack(null).commit();
        } else {
            fm.beginTransaction().show(fragment).commit();
            fragment.setWarningType(warningType);
            fragment.refreshWarning();
        }
        return fragment;
    }

    // 隐藏老师的考试检测环境异常报错的Fragment
    private void dismissTeacherActWarning() {
        // Hidden, not removed: the fragment stays on the back stack, so a later
        // showTeacherActWarning reuses it and onResume can find it invisible and pop it.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("frag_exam_invigilate_teacher_act_warning");
        if (null != fragment) {
            fm.beginTransaction().hide(fragment).commit();
        }
    }

    // 隐藏考试中的报错Fragment
    private void dismissActWarning() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("frag_exam_invigilate_act_warning");
        if (null != fragment) {
            fm.beginTransaction().hide(fragment).commit();
        }
    }

    // 显示声音过小的报错Fragment
    private void showVolumeWarning() {
        showToastMessage("请把系统音量及媒体音量开至最大");
        showActWarning(3);
    }

    // 监考前检测手机环境
    private int checkEnvironment() {
        //飞行模式
        try {
            // A setting value of 1 means airplane mode is on; any other value stops here with code
            // 1. If the setting cannot be read, the airplane check is skipped and the others still
            // run.
            int airPlaneMode = Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
            if (airPlaneMode != 1) {
                showAirplaneWarning();
                return 1;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // 网络
        if (!RequestWorker.isNetworkAvailable()) {
            showNetworkWarning();
            return 2;
        }
        // 最小音量
        final int MINIMUM_VOLUME = 2;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Media volume may sit at most MINIMUM_VOLUME steps below its maximum. Example with a
        // maximum of 15: current 13 gives 2 and passes; current 12 gives 3 and shows the volume
        // warning.
        if (maxVolume - curVolume > MINIMUM_VOLUME) {
            showVolumeWarning();
            return 3;
        }
        return 0;

    }

    // 打开html页面
    private void openUrl(String url) {
        openWebUrl(url);
    }

    // 在网页界面中打开链接
    private void openWebPage(String url, String fragTag) {
        PureWebActivity.start(this, url, fragTag);
    }

    /**
     * 考试相关消息广播处理
     */
    class ExamActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null == action) {
                return;
            }
            switch (action) {
                case "get_page_data_success":
                    // 获取页面数据成功
                    onPageDataLoaded();
                    break;
                case "exam_invigilate_do_submit":
                    // 交卷
                    if ("SIMU".equals(examViewModel.getExamMode().getValue())) {
                        examViewModel.getSimulateProcess().postValue("exam_process_10_finished");
                    } else {
                        submitExamCheck();
                    }
                    break;
                case "exam_invigilate_long_url_get":
                    // 二维码长网址获取结果
                    String longUrl = intent.getStringExtra("KEY_PARAM_LONG_URL");
                    // The long URL's query parameters choose the next request. Type 5 or role tsc
                    // read subId; role tsc wins over type 6, so a teacher scan under type 6 still
                    // goes through fetchTeacherScanData, where fetchSubjectData sends the session
                    // id and treats the answer as a sign-in. Type 6 with any other role reads
                    // sessionId instead.
                    Hashtable<String, String> params = UrlParser.parseParams(longUrl);
                    if (null == params) {
                        break;
                    }
                    if ("5".equals(examViewModel.getInvigilateType().getValue())
                            || "tsc".equals(examViewModel.getScanRole().getValue())) {
                        String subId = params.get("subId");
                        // An empty subId puts the teacher act view back; fetchTeacherScanData then
                        // returns at once for that same empty value.
                        if (null == subId || subId.length() == 0) {
                            resumeTeacherActFragment();
                        }
                        fetchTeacherScanData(subId);
                    } else if ("6".equals(examViewModel.getInvigilateType().getValue())) {
                        String sessionId = params.get("sessionId");
                        fetchSessionData(sessionId);
                    }
                    break;
                case "exam_invigilate_do_teacher_signed_list":
                    // 获取当前sessionId下的签到考生列表
                    loadSignedStudents();
                    break;
                case "exam_invigilate_do_teacher_act":
                    // 老师的“回到考试中”
                    resumeAct();
                    break;
                case "exam_invigilate_do_teacher_scan_retry":
                case "exam_invigilate_do_teacher_scan_acting":
                case "exam_invigilate_do_teacher_scan":
                    // 老师扫描“考生的服务二维码”
                    startTeacherScan();
                    break;
                case "exam_invigilate_do_act_retry":
                case "exam_invigilate_do_act":
                    // “回到考试中”
                    if ("6".equals(examViewModel.getInvigilateType().getValue())) {
                        resumeAct();
                    } else {
                        startExam(examViewModel.getExamMode().getValue());
                    }
                    break;
                case "exam_invigilate_do_finish":
                case "exam_invigilate_teacher_do_finish":
                    // 处理考试结束
                    handleExamFinish();
                    break;
                case "exam_invigilate_pic_compressed": {
                    // 照片压缩完成
                    String compressedPicPath = intent.getStringExtra(KEY_PARAM_COMPRESSED_PIC_PATH);
                    String originPicPath = intent.getStringExtra(KEY_PARAM_ORIGIN_PIC_PATH);
                    // 保存照片压缩完成记录
                    cachePicPath(compressedPicPath, originPicPath);
                    break;
                }
                case "exam_invigilate_pic_uploaded": {
                    // 照片上传完成
                    String compressedPicPath = intent.getStringExtra(KEY_PARAM_COMPRESSED_PIC_PATH);
                    String originPicPath = intent.getStringExtra(KEY_PARAM_ORIGIN_PIC_PATH);
                    // 删除本地照片压缩文件
                    try {
                        File f = new File(compressedPicPath);
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 删除本地原始文件
                    try {
                        File f = new File(originPicPath);
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // 页面数据获取完成
        private void onPageDataLoaded() {
        }
    }

    /**
     * 保存照片压缩完成记录
     *
     * @param compressedPicPath 压缩后的照片文件绝对路径
     * @param originPicPath     原始照片文件绝对路径
     */
    private void cachePicPath(String compressedPicPath, String originPicPath) {
        try {
            // The table held by the ViewModel is changed in place and the same instance posted
            // back, keyed by compressed path; a path already present keeps its first original
            // path, and a null table starts a new one.
            Hashtable<String, String> table = examViewModel.getPendingPics().getValue();
            if (null == table) {
                table = new Hashtable<String, String>();
            }
            if (table.size() > 0) {
                if (table.containsKey(compressedPicPath)) {
                    return;
                }
            }
            table.put(compressedPicPath, originPicPath);
            examViewModel.getPendingPics().postValue(table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerExamReceiver() {
        // Each case in onReceive needs its action listed here, or that broadcast is never
        // delivered to this receiver.
        actionReceiver = new ExamActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("exam_invigilate_long_url_get");
        filter.addAction("exam_invigilate_do_teacher_signed_list");
        filter.addAction("exam_invigilate_do_teacher_act");
        filter.addAction("exam_invigilate_do_teacher_scan");
        filter.addAction("exam_invigilate_do_teacher_scan_retry");
        filter.addAction("exam_invigilate_do_teacher_scan_acting");
        filter.addAction("exam_invigilate_do_act");
        filter.addAction("exam_invigilate_do_act_retry");
        filter.addAction("exam_invigilate_pic_compressed");
        filter.addAction("exam_invigilate_pic_uploaded");
        filter.addAction("exam_invigilate_do_submit");
        filter.addAction("exam_invigilate_do_finish");
        filter.addAction("exam_invigilate_teacher_do_finish");
        filter.addAction("get_page_data_success");
        common.BroadcastHelper.registerReceiver(actionReceiver, filter);
    }

    /**
     * 请求相机权限后打开二维码扫描界面
     */
    protected void requestCameraPermission() {
        // Portrait is restored before the scanner opens; resumeTeacherActFragment relocks
        // landscape when the scan returns without a handled result. The three method references
        // are the rationale, granted and denied handlers further down.
        resetWindowFlags();
        CameraPermission.request(this, this::requestPermissionsWithRationale,
                this::onCameraPermissionGranted,
                this::onCameraPermissionDenied);
    }

    // 恢复窗口的基本属性（竖屏 取消全屏 取消屏幕常亮）
    private void resetWindowFlags() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void lockLandscapeFullscreen() {
        View decorView = getWindow().getDecorView();
        // fitsSystemWindows makes the container respect system window insets in fullscreen mode;
        // sensor landscape allows either landscape direction, and keep-screen-on stops the display
        // from sleeping during the exam.
        decorView.findViewById(containerId).setFitsSystemWindows(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void checkUpdateAlert() {
        // After recreation the update dialog may already be restored under ALERT_UPDATE_APP; it is
        // given the new callback instead of being shown again, since the old callback is an inner
        // object of the destroyed instance.
        alertCallback = new AlertDialogCallback();
        UpdateAppDialogFragment alert = (UpdateAppDialogFragment)
                getSupportFragmentManager().findFragmentByTag("ALERT_UPDATE_APP");

        if (null != alert) {
            alert.setCallback(alertCallback);
        } else {
            showUpdateAlert();
        }
    }

    private void showUpdateAlert() {
        // Nothing is shown unless the application holds app info with updateCheck 1 and at least
        // one of appVersion or examVersion is non-empty.
        if (BaseApplication.instance != null) {
            com.bravano.vvportal.datasource.bean.AppInfo appInfo = BaseApplication.instance.appInfo;
            if (appInfo.updateCheck == 1) {
                boolean canUpdate = false;
                boolean noAppVersion = TextUtils.isEmpty(BaseApplication.instance.
                        appInfo.appVersion);
                boolean noExamVersion = TextUtils.isEmpty(BaseApplication.instance.
                        appInfo.examVersion);
                if (noAppVersion && noExamVersion) {
                    return;
                }

                Version vApp = new Version(BaseApplication.instance.appInfo.appVersion);
                Version v_exam = new Version(BaseApplication.instance.appInfo.examVersion);
                Version vInstalled = new Version(DemoTool.getVersionName());
                boolean showGD = false;
                // The update prompt needs updateCheck 1 and a valid version from
                // DemoTool.getVersionName(). If it is newer than appVersion, the prompt has showGD
                // set. Otherwise, if it is newer than examVersion, the prompt is shown when no
                // exam version is stored, when the stored exam version matches but the stored app
                // version differs, or when examVersion is not newer than the stored one.
                if (vInstalled.valid) {
                    if (!noAppVersion && vInstalled.isNewerThan(vApp)) {
                        canUpdate = true;
                        showGD = true;
                    } else if (!noExamVersion && vInstalled.isNewerThan(v_exam)) {
                        String savedExamVersion = prefs.AppPrefs.getExamVersion();
                        if (!TextUtils.isEmpty(savedExamVersion)) {
                            if (savedExamVersion.equals(BaseApplication.instance.appInfo.examVersion)) {
                                if (!prefs.AppPrefs.getAppVersion().equals(DemoTool.getVersionName())) {
                                    canUpdate = true;
                                }
                            } else {
                                Version vSavedExam = new Version(savedExamVersion);
                                if (!v_exam.isNewerThan(vSavedExam)) {
                                    canUpdate = true;
                                }
                            }
                        } else {
                            canUpdate = true;
                        }
                        if (canUpdate) {
                            // cacheVersions stores the installed and exam versions and returns
                            // true in every case, so the prompt still shows; the stored values are
                            // what the checks above compare against on a later start.
                            canUpdate = cacheVersions();
                        }
                    }
                }

                // Only the exam-version branch stores versions; the appVersion branch shows the
                // prompt with showGD true without storing anything.
                if (canUpdate) {
                    AlertHelper.showUpdateAlert(getResources(), getSupportFragmentManager(),
                            "ALERT_UPDATE_APP", showGD, alertCallback);
                }
            }
        }
    }

    /**
     * 开始刷新临时密钥
     */
    private void startStsRefresh() {
        // A previous scheduler is shut down first, so restarting never leaves two refresh loops.
        // The task runs at once, then every STS_REFRESH_RATE seconds, 1200 s or 20 minutes.
        // Throwable is caught because a periodic task that throws is never run again.
        if (null != stsRefreshScheduler && !stsRefreshScheduler.isShutdown()) {
            stsRefreshScheduler.shutdown();
        }
        stsRefreshScheduler = Executors.newSingleThreadScheduledExecutor();
        stsRefreshScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshStsToken();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 0, STS_REFRESH_RATE, TimeUnit.SECONDS);
    }

    /**
     * 刷新临时密钥
     */
    private void refreshStsToken() {
        // Skipped when offline; the fetch runs on the application executor, not the scheduler
        // thread. Called by the timer, by checkUploadTask when the token is missing or expired,
        // and after every failed upload.
        if (RequestWorker.isNetworkAvailable()) {
            BaseApplication.instance.executor.execute(this::fetchStsToken);
        }
    }

    /**
     * 开始照片上传定时任务
     */
    private void startPicUploadTimer() {
        if (null != picUploadScheduler && !picUploadScheduler.isShutdown()) {
            picUploadScheduler.shutdown();
        }
        // Same pattern with a 3 second period: each tick may request a token refresh and then
        // start new uploads.
        picUploadScheduler = Executors.newSingleThreadScheduledExecutor();
        picUploadScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    checkUploadTask();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 0, 3, TimeUnit.SECONDS);
    }

    /**
     * 上传待上传的压缩图
     */
    private void uploadPendingPics() {
        log.LogTool.info("【监考】检查正在上传列表");
        // Created lazily and static, so the in-flight table belongs to the class and is shared by
        // every instance of this activity.
        if (null == uploadingPics) {
            uploadingPics = new Hashtable<String, String>();
        }
        // Limits: at most 20 uploads in flight and at most 5 new ones per tick. Example: with 18
        // in flight and 10 pending, two start this tick; with none in flight and 10 pending, five
        // start now and, if those are still running, the other five on the next tick.
        if (uploadingPics.size() >= 20) {
            return;
        }
        try {
            log.LogTool.info("【监考】遍历上传截图文件");
            Hashtable<String, String> table = examViewModel.getPendingPics().getValue();
            if (null != table) {
                int counter = 0;
                for (String key : table.keySet()) {
                    if (counter >= 5 || uploadingPics.size() >= 20) {
                        break;
                    }
                    // A photo already being uploaded is skipped, so a slow upload is not started
                    // twice. It is added to uploadingPics before uploadPic is called, so an early
                    // callback finds it there to remove, and taken out again if uploadPic throws.
                    if ((0 == uploadingPics.size()) || (!uploadingPics.containsKey(key))) {
                        String value = table.get(key);
                        uploadingPics.put(key, value);
                        try {
                            uploadPic(key, value);
                        } catch (Exception e) {
                            uploadingPics.remove(key);
                            // The rethrow leaves the loop; the outer catch logs it, and the
                            // remaining photos wait for the next tick.
                            throw e;
                        }
                        counter++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是否满足任务触发条件
     */
    private void checkUploadTask() {
        // Now, in epoch seconds, is compared with stsExpiration converted by parseUtcTime; a
        // refresh is requested when no expiration is held yet, when TimeUtil.diff returns
        // Long.MIN_VALUE, or when its result is zero or less. The refresh is asynchronous, so this
        // tick still uploads with the current credentials.
        long nowTime = System.currentTimeMillis() / 1000;
        String expiration = parseUtcTime(stsExpiration);
        long rest = time.TimeUtil.diff(Long.toString(nowTime), expiration);
        if (null == stsExpiration ||
                rest == Long.MIN_VALUE ||
                rest <= 0) {
            refreshStsToken();
        }
        uploadPendingPics();
    }

    /**
     * 把UTC格式的时间转为时间戳字符串，解析失败时返回null
     */
    public static String parseUtcTime(String utcTime) {
        // Returns epoch seconds as a decimal string. Null or non-matching input makes parse
        // throw, and null is returned instead.
        try {
            // Example: a time exactly 20 minutes after another parses to a value 1200 larger. The
            // pattern needs the literal T and Z, so a string with milliseconds or a numeric offset
            // fails and gives null.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            utcFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return String.valueOf(utcFormat.parse(utcTime).getTime() / 1000);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 显示正在交卷的提示
     */
    private void showSubmitWarning() {
        showToast(R.string.exam_invigilate_warning_exam_submit);
    }

    /**
     * 上传图片
     *
     * @param compressedPicPath 压缩照片绝对路径
     * @param originPicPath     原始照片绝对路径
     */
    private void uploadPic(String compressedPicPath, String originPicPath) {
        // A new client is built per photo from the current credential fields, so a refreshed token
        // takes effect with the next upload.
        OSSStsTokenCredentialProvider stsTokenCredentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(10); // 最大并发请求数
        // No retries inside the SDK: a failed photo stays in the pending table and is tried again
        // on a later tick of the upload timer.
        conf.setMaxErrorRetry(0); // 失败后最大重试次数

        OSS oss = new OSSClient(getApplicationContext(), ossEndpoint, stsTokenCredentialProvider, conf);

        String fileName = null;
        String objectKey = null;

        // The object key depends on the invigilate type and on the folder holding the original
        // photo. Example: original /x/abc/p1.jpg gives dirName abc, so type 5 uploads to the exam
        // upload rule followed by abc/p1.jpg, and any other type to the session upload rule
        // followed by p1.jpg. The compressed file is the one sent, under the original's name.
        String dirName = fileNameOf(new File(originPicPath).getParent());

        String customer = BaseApplication.instance.appInfo.companyId;

        if ("5".equals(examViewModel.getInvigilateType().getValue())) {
            if ("tmp".equals(dirName)) {
                // For a tmp folder the user id goes before the first dot: p1.jpg with user 42
                // becomes p1_42.jpg under sur/tmp/. A name without a dot makes substring throw,
                // and the name is used unchanged.
                String userId = "" + BaseApplication.instance.account.userId;
                fileName = fileNameOf(originPicPath);
                try {
                    int idx = fileName.indexOf(".");
                    fileName = fileName.substring(0, idx) + "_" + userId + fileName.substring(idx);
                } catch (Exception ignore) {
                }
                objectKey = "sur/tmp/" + fileName;
            } else {
                fileName = fileNameOf(originPicPath);
                objectKey = examViewModel.getExamInfo().getValue().getDetail().getArtUploadRule() +
                        dirName + "/" +
                        fileName;
            }
        } else {
            fileName = fileNameOf(originPicPath);
            objectKey = examViewModel.getSessionInfo().getValue().getDetail().getArtUploadRule() + fileName;
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(ossBucket, objectKey, compressedPicPath);

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                log.LogTool.info("【监考】图片上传成功 --- " +
                        "ReturnBody=[" + result.getServerCallbackReturnBody() + "] " +
                        "ETag=[" + result.getETag() + "]");
                // The request's upload path is the compressed path, the same key used in
                // uploadingPics and in the pending table, so both entries are removed by it; the
                // broadcast then has the receiver delete both files.
                String compressedPicPath = request.getUploadFilePath();
                String originalPicPath = uploadingPics.get(compressedPicPath);
                uploadingPics.remove(compressedPicPath);
                Hashtable<String, String> table = examViewModel.getPendingPics().getValue();
                table.remove(compressedPicPath);
                examViewModel.getPendingPics().postValue(table);
                Intent intent = new Intent("exam_invigilate_pic_uploaded");
                intent.putExtra(KEY_PARAM_COMPRESSED_PIC_PATH, compressedPicPath);
                intent.putExtra(KEY_PARAM_ORIGIN_PIC_PATH, originalPicPath);
                common.BroadcastHelper.sendBroadcast(intent);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Only the in-flight entry is removed; the pending entry stays, so the photo is
                // retried on a later tick, and a token refresh is requested below.
                uploadingPics.remove(request.getUploadFilePath());
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    log.LogTool.info("图片上传失败 服务端异常 : " +
                            "ErrorCode=[" + serviceException.getErrorCode() + "] " +
                            "RawMessage=[" + serviceException.getRawMessage() + "]");
                }
                // 图片上传失败时刷新临时密钥
                refreshStsToken();
            }
        });
    }

    // 处理二维码扫描结果
    protected void handleQrResult(String result) {
        try {
            // The type query parameter picks the flow: 5 sets invigilate type 5 unless role tsc is
            // active, 6 always sets type 6, and anything else, including no type, opens as a web
            // page and goes no further. For 5 and 6 the dispatcher is reset and then given the
            // scanned link.
            Uri uri = Uri.parse(result);
            String type = uri.getQueryParameter("type");
            if (null != type && type.equals("5")) {
                if (!"tsc".equals(examViewModel.getScanRole().getValue())) {
                    examViewModel.getInvigilateType().postValue("5");
                }
                QrLinkDispatcher.reset();
            } else if (null != type && type.equals("6")) {
                examViewModel.getInvigilateType().postValue("6");
                QrLinkDispatcher.reset();
            } else {
                openWebPage(result, "frag_exam_invigilate_sub_web");
                return;
            }
            QrLinkDispatcher.dispatch(result, "purehtml/assignApp");
        } catch (Exception e) {
            log.LogTool.error(e);
        }
    }

    protected void resumeAct() {
        // Teacher counterpart of startExam without environment checks: landscape is locked, any
        // teacher warning hidden, and the teacher act view added if it is not there yet.
        lockLandscapeFullscreen();
        dismissTeacherActWarning();
        showTeacherAct();
    }

    /**
     * 检查考试是否已经关闭
     *
     * @param examInfo 考试信息
     */
    protected void checkExamStatus(db.ExamInfo examInfo) {
        if (null == examInfo) {
            return;
        }
        // Start time and now are both epoch-second strings. Example: a diff of 601 shows the
        // closed screen, while 600 still allows the prepare screen.
        String timeStart = examInfo.getDetail().getExamStartTime();
        String timeNow = Long.toString(System.currentTimeMillis() / 1000);
        long diffSeconds = time.TimeUtil.diff(timeStart, timeNow);
        // 当考试开始时间距离当前时间10分钟以上的时候，禁止进入监考
        if (diffSeconds > 600L) {
            showExamClosed();
        } else {
            showPrepareFragment();
        }
    }

    /**
     * 保存考试基本数据
     *
     * @param response               考试基本数据
     * @param isRefreshPageDataPress 是否进行页面检查
     */
    protected void saveExamInfo(JSONObject response, boolean isRefreshPageDataPress) {
        // Missing keys become empty strings through optString; a response without a data object
        // throws on the first field, before anything is posted, and the caller catches it.
        db.ExamInfo examInfo = new db.ExamInfo();
        examInfo.setStatus(response.optString("status"));
        examInfo.setTime(response.optString("time"));
        JSONObject dataJson = response.optJSONObject("data");
        db.ExamInfo.Detail detail = examInfo.getDetail();
        detail.setExamStartTime(dataJson.optString("exam_start_time"));
        detail.setExamEndTime(dataJson.optString("exam_end_time"));
        detail.setName(dataJson.optString("name"));

        detail.setSubjectId(dataJson.optString("subject_id"));
        detail.setPinName(dataJson.optString("pin_name"));
        detail.setSex(dataJson.optString("sex"));
        detail.setCountry(dataJson.optString("country"));

        detail.setArtSubjectName(dataJson.optString("art_subject_name"));
        detail.setArtLevelName(dataJson.optString("art_level_name"));

        detail.setEnrollId(dataJson.optString("enroll_id"));
        detail.setSamplingBefore(dataJson.optString("sampling_before"));
        detail.setSamplingBeing(dataJson.optString("sampling_being"));
        detail.setSamplingAfter(dataJson.optString("sampling_after"));

        detail.setArtUploadRule(dataJson.optString("art_upload_rule"));
        detail.setArtUploadRuleTemp(dataJson.optString("art_upload_rule_temp"));
        examViewModel.getExamInfo().postValue(examInfo);
        examViewModel.getExamInfoJson().postValue(response.toString());
        try {
            // A new subject resets the real exam stage to prepare so progress is not carried
            // across subjects; the same subject keeps it. Example: while processing subject A, a
            // response for B resets the stage, and a second response for A does not.
            String subId = dataJson.optString("subject_id");
            String processingSubjectId = null;
            if (null != examViewModel && null != examViewModel.getProcessingSubjectId()) {
                processingSubjectId = examViewModel.getProcessingSubjectId().getValue();
            }
            if (null == processingSubjectId || !processingSubjectId.equals(subId)) {
                examViewModel.getExamProcess().postValue("exam_process_00_prepare");
            }
            examViewModel.getProcessingSubjectId().postValue(subId);
        } catch (Exception e) {
            examViewModel.getExamProcess().postValue("exam_process_00_prepare");
        }
        // Only a fresh server response navigates, with checkExamStatus choosing the closed or
        // prepare screen; restoring saved state passes false.
        if (isRefreshPageDataPress) {
            checkExamStatus(examInfo);
        }
    }

    protected void submitExamCheck() {
        // The server call runs on the application executor; offline, only the network error shows
        // and the stage stays as it is.
        if (RequestWorker.isNetworkAvailable()) {
            BaseApplication.instance.executor.execute(this::submitExam);
        } else {
            showNetworkError();
        }
    }

    /**
     * 保存场次基本数据
     *
     * @param response               场次基本数据
     * @param isRefreshPageDataPress 是否进行页面检查
     */
    protected void saveSessionInfo(JSONObject response, boolean isRefreshPageDataPress) {
        db.SessionInfo sessionInfo = new db.SessionInfo();
        sessionInfo.setStatus(response.optString("status"));
        sessionInfo.setTime(response.optString("time"));
        JSONObject dataJson = response.optJSONObject("data");
        db.SessionInfo.Detail detail = sessionInfo.getDetail();
        detail.setSessionId(dataJson.optString("session_id"));

        detail.setErId(dataJson.optString("er_id"));
        detail.setErName(dataJson.optString("er_name"));
        detail.setExamTime(dataJson.optString("exam_time"));

        detail.setExamId(dataJson.optString("exam_id"));

        detail.setTotalNum(dataJson.optString("total_num"));
        detail.setUserNum(dataJson.optString("user_num"));

        detail.setCompanyIdentifier(dataJson.optString("company_identifier"));

        detail.setArtUploadRule(dataJson.optString("art_upload_rule"));
        detail.setSamplingBefore(dataJson.optString("sampling_before"));
        detail.setSamplingBeing(dataJson.optString("sampling_being"));
        detail.setSamplingAfter(dataJson.optString("sampling_after"));

        examViewModel.getSessionInfo().postValue(sessionInfo);
        examViewModel.getSessionInfoJson().postValue(response.toString());
        // Besides SessionInfo, an InvigilateData is posted carrying exam name, end time and
        // capture interval taken from er_name, exam_end_time and sampling_being.
        db.InvigilateData invigilateData = new db.InvigilateData();
        invigilateData.getAuthData().setExamName(dataJson.optString("er_name"));
        invigilateData.getAuthData().setEndTime(dataJson.optString("exam_end_time"));
        invigilateData.getAuthData().setCaptureInterval(dataJson.optString("sampling_being"));
        examViewModel.getInvigilateData().postValue(invigilateData);
        if (isRefreshPageDataPress) {
            // With the flag set, the teacher prepare screen is added if it is not already there;
            // restoring state passes false.
            showTeacherPrepare();
        }
    }

    // 老师扫描二维码操作
    protected void startTeacherScan() {
        // Scanning in the teacher act view stops and its warning is hidden before the camera
        // opens; role tsc then makes the long URL case and fetchSubjectData treat the result as a
        // teacher scan.
        pauseTeacherAct();
        dismissTeacherActWarning();
        examViewModel.getScanRole().postValue("tsc");
        requestCameraPermission();
    }

    // 暂停老师的监考Fragment
    protected void pauseTeacherAct() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("frag_exam_invigilate_teacher_act");
        // Found by tag, so a teacher act view that is hidden or covered by other fragments is
        // still reached.
        if (null != fragment && fragment instanceof TeacherActFragment) {
            TeacherActFragment teacherActFragment = (TeacherActFragment) fragment;
            teacherActFragment.stopScanning();
        }
    }

    // 恢复老师的监考Fragment
    protected void resumeTeacherActFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("frag_exam_invigilate_teacher_act");
        if (null != fragment && fragment instanceof TeacherActFragment) {
            // Landscape is locked only when a teacher act view exists, so without one the window
            // is left as it is.
            lockLandscapeFullscreen();
            TeacherActFragment teacherActFragment = (TeacherActFragment) fragment;
            teacherActFragment.scheduleResume();
        }
    }

    // 获取临时密钥
    private void fetchStsToken() {
        try {
            RequestWorker.getStsToken(new RequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> headers) {
                    try {
                        // Credential fields are overwritten from the data object; a missing data
                        // object throws before the first field is set, so the previous credentials
                        // stay in use until the next refresh.
                        JSONObject responseJson = ResponseParser.parseResponse(response, headers);
                        if (null != responseJson) {
                            JSONObject dataJson = responseJson.optJSONObject("data");
                            accessKeyId = dataJson.optString("AccessKeyId");
                            accessKeySecret = dataJson.optString("AccessKeySecret");
                            stsExpiration = dataJson.optString("Expiration");
                            securityToken = dataJson.optString("SecurityToken");
                            ossBucket = dataJson.optString("bucket");
                            ossEndpoint = dataJson.optString("endpoint");
                            ossRegion = dataJson.optString("region");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                }
            });
        } catch (Exception e) {
        }
    }

    // 提交考试
    private void submitExam() {
        try {
            // The subject id comes from the saved ExamInfo; if none is saved the lookup throws and
            // the submit warning shows.
            String subjectId = examViewModel.getExamInfo().getValue().getDetail().getSubjectId();
            RequestWorker.submitExam(subjectId, new RequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> headers) {
                    try {
                        JSONObject responseJson = ResponseParser.parseResponse(response, headers);
                        if (null != responseJson) {
                            String status = responseJson.optString("status");
                            // Any status other than 1 shows the submit warning and leaves the
                            // stage unchanged. With status 1 a simulation is marked finished, and
                            // a real exam only from exam_process_09_waiting_finish.
                            if (!"1".equals(status)) {
                                showSubmitWarning();
                            } else {
                                // 试考：更新试考流程
                                if ("SIMU".equals(examViewModel.getExamMode().getValue())) {
                                    examViewModel.getSimulateProcess().postValue("exam_process_10_finished");
                                } else if ("exam_process_09_waiting_finish".equals(examViewModel.getExamProcess().getValue())) {
                                    // 考试：更新考试流程
                                    examViewModel.getExamProcess().postValue("exam_process_10_finished");
                                }
                            }
                        }
                    } catch (Exception e) {
                        showSubmitWarning();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                }
            });
        } catch (Exception e) {
            showSubmitWarning();
        }
    }

    /**
     * 获取考试详细数据
     *
     * @param subId 学科ID
     */
    private void fetchSubjectData(String subId) {
        String sessionId = null;
        try {
            // For a teacher scan under type 6 the request carries the current session id, and an
            // empty one stops here with the error toast; in every other case the session id sent
            // is null.
            if ("6".equals(examViewModel.getInvigilateType().getValue())
                    && "tsc".equals(examViewModel.getScanRole().getValue())) {
                sessionId = examViewModel.getSessionInfo().getValue().getDetail().getSessionId();
                if (null == sessionId || sessionId.length() == 0) {
                    showExamInfoError();
                    return;
                }
            }
        } catch (Exception ignore) {
        }
        try {
            RequestWorker.getSubjectInfo(subId, sessionId, new RequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> headers) {
                    // Type and role are read again when the answer arrives: the teacher case is
                    // handled as a sign-in, anything else is saved as exam info with navigation.
                    if ("6".equals(examViewModel.getInvigilateType().getValue())
                            && "tsc".equals(examViewModel.getScanRole().getValue())) {
                        try {
                            JSONObject responseJson = ResponseParser.parseExamResponse(response, headers);
                            if (null != responseJson) {
                                handleTeacherSignIn(responseJson);
                            } else {
                                showExamInfoError();
                            }
                        } catch (Exception e) {
                            showExamInfoError();
                        }
                    } else {
                        try {
                            JSONObject responseJson = ResponseParser.parseExamResponse(response, headers);
                            if (null != responseJson) {
                                saveExamInfo(responseJson, true);
                            } else {
                                showExamInfoError();
                            }
                        } catch (Exception e) {
                            showExamInfoError();
                        }
                    }
                }

                @Override
                public void onError(Throwable error) {
                    showExamInfoError();
                }
            });
        } catch (Exception e) {
            showExamInfoError();
        }
    }

    /**
     * 处理老师扫描考生二维码后的签到结果
     *
     * @param response 签到结果数据
     */
    private void handleTeacherSignIn(JSONObject response) {
        try {
            JSONObject dataJson = response.optJSONObject("data");

            // sign_in_result -1 shows teacher warning 3; 1 and 2 show warning 0 with the student's
            // name and the subject name followed by the level name; any other value, including a
            // missing one, shows the error toast.
            String signInState = dataJson.optString("sign_in_result");
            switch (signInState) {
                case "-1":
                    showTeacherActWarning(3);
                    break;
                case "1":
                case "2":
                    showTeacherActWarning(0)
                            .setStudentInfo(dataJson.optString("name"),
                                    dataJson.optString("art_subject_name")
                                            + dataJson.optString("art_level_name"));
                    // 重新获取场次信息
                    try {
                        // After a successful sign-in the session data is fetched again, which
                        // through saveSessionInfo also adds the teacher prepare screen if it is
                        // not there yet.
                        fetchSessionData(examViewModel.getSessionInfo().getValue().getDetail().getSessionId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    showExamInfoError();
                    break;
            }
        } catch (Exception e) {
            showExamInfoError();
            e.printStackTrace();
        }
    }

    private void fetchSessionInfo(String sessionId) {
        try {
            RequestWorker.getSessionInfo(sessionId, new RequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> headers) {
                    try {
                        JSONObject responseJson = ResponseParser.parseExamResponse(response, headers);
                        if (null != responseJson) {
                            // Only role ast checks the exam time; a failed check has already shown
                            // its warning, and the response is dropped unsaved.
                            if ("ast".equals(examViewModel.getScanRole().getValue())) {
                                if (!checkExamTime(responseJson)) {
                                    return;
                                }
                            }
                            saveSessionInfo(responseJson, true);
                        } else {
                            showSessionInfoError();
                        }
                    } catch (Exception e) {
                        showSessionInfoError();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    showSessionInfoError();
                }
            });
        } catch (Exception e) {
            showSessionInfoError();
        }
    }

    /**
     * 用场次ID获取场次数据
     *
     * @param sessionId 场次ID
     */
    private void fetchSessionData(String sessionId) {
        // Null or empty ids are ignored silently; a valid id is fetched on the application
        // executor, or the network error shows when offline.
        if (null == sessionId) {
            return;
        } else if (sessionId.length() == 0) {
            return;
        }
        if (RequestWorker.isNetworkAvailable()) {
            BaseApplication.instance.executor.execute(() -> fetchSessionInfo(sessionId));
        } else {
            showNetworkError();
        }
    }

    /**
     * Two checks on the session's exam_time: a diff above 3600 seconds shows teacher warning 1,
     * and a different calendar day under helper.DateFormats.dayFormat shows warning 2. Example:
     * times 20 minutes apart on either side of midnight pass the hour check and fail the day
     * check.
     */
    private boolean checkExamTime(JSONObject session) {
        JSONObject dataJson = session.optJSONObject("data");
        String nowTimeStamp = Long.toString(System.currentTimeMillis() / 1000);
        String examTime = dataJson.optString("exam_time");
        try {
            // 判断大于一个小时的情况 视为异常
            long diffSeconds = time.TimeUtil.diff(nowTimeStamp, examTime);
            // Long.MIN_VALUE from TimeUtil.diff skips the hour check; a non-numeric exam_time then
            // fails parseLong below, and false is returned without a warning.
            if (diffSeconds != Long.MIN_VALUE) {
                if (diffSeconds > 60 * 60) {
                    showTeacherActWarning(1);
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // 判断不在同一天的情况 视为异常
        try {
            DateFormat sdf = helper.DateFormats.dayFormat();
            Date d1 = new Date(Long.parseLong(nowTimeStamp) * 1000);
            Date d2 = new Date(Long.parseLong(examTime) * 1000);
            String t1 = sdf.format(d1);
            String t2 = sdf.format(d2);
            if (!t1.equals(t2)) {
                showTeacherActWarning(2);
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the text after the last slash: /a/b/c.jpg gives c.jpg, a path without a slash gives
     * null, and a path ending in a slash gives an empty string.
     */
    private String fileNameOf(String filePath) {
        int idx = filePath.lastIndexOf("/");
        if (idx < 0) {
            return null;
        } else {
            return filePath.substring(idx + 1);
        }
    }

    /**
     * 用老师扫描考生二维码得到的subId获取考试数据
     *
     * @param subId 学科Id
     */
    private void fetchTeacherScanData(String subId) {
        // Null or empty subId is dropped; a valid one is fetched on the application executor, or
        // the network error shows when offline.
        if (null == subId) {
            return;
        } else if (subId.length() == 0) {
            return;
        }
        if (RequestWorker.isNetworkAvailable()) {
            BaseApplication.instance.executor.execute(() ->
                    fetchSubjectData(subId)
            );
        } else {
            showNetworkError();
        }
    }

    private void showExamInfoError() {
        int toastResId;
        // A teacher scan under type 6 gets its own error text; every other case uses the exam info
        // error text.
        if ("6".equals(examViewModel.getInvigilateType().getValue())
                && "tsc".equals(examViewModel.getScanRole().getValue())) {
            toastResId = R.string.exam_invigilate_warning_teacherscan_qr;
        } else {
            toastResId = R.string.exam_invigilate_warning_examinfo_qr;
        }
        showToast(toastResId);
    }

    private void showSessionInfoError() {
        showToast(R.string.exam_invigilate_warning_sessioninfo_qr);
    }

    /**
     * 显示无法获取场次签到学生错误提示
     */
    private void showSignedStudentsError() {
        showToast(R.string.exam_invigilate_warning_signed_students);
    }

    /**
     * 加载签到学生列表
     */
    protected void loadSignedStudents() {
        // Chain: a network check, then requestSignedStudents on the application executor, which
        // saves the list into the ViewModel and then shows SignedStudentListFragment.
        onPageDataLoadedAct();
    }

    /**
     * 老师的页面根据当前场次ID加载签到学生列表
     */
    private void onPageDataLoadedAct() {
        if (RequestWorker.isNetworkAvailable()) {
            BaseApplication.instance.executor.execute(this::requestSignedStudents);
        } else {
            showNetworkError();
        }
    }

    /**
     * 获取签到学生列表
     */
    private void requestSignedStudents() {
        String sessionId = null;

        try {
            sessionId = examViewModel.getSessionInfo().getValue().getDetail().getSessionId();
            // Without a session id no request is sent and the signed students error shows.
            if (null == sessionId || sessionId.length() == 0) {
                showSignedStudentsError();
                return;
            }
        } catch (Exception ignore) {
        }
        try {
            RequestWorker.getSignedStudents(sessionId, new RequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> headers) {
                    try {
                        JSONObject responseJson = ResponseParser.parseExamResponse(response, headers);
                        if (null != responseJson) {
                            saveSignedStudents(responseJson);
                            showSignedStudentList();
                        } else {
                            showSignedStudentsError();
                        }
                    } catch (Exception e) {
                        showSignedStudentsError();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    showSignedStudentsError();
                }
            });
        } catch (Exception e) {
            showSignedStudentsError();
        }
    }

    /**
     * 保存签到学生列表
     *
     * @param responseJson 签到学生列表数据
     */
    protected void saveSignedStudents(JSONObject responseJson) {
        // Only status 1 is accepted. Entries of data that are not objects are skipped, missing
        // fields become empty strings through optString, and the new list replaces the previous
        // one in the ViewModel.
        String status = responseJson.optString("status");
        if (!"1".equals(status)) {
            showSignedStudentsError();
            return;
        }
        ArrayList<student.SignedStudent> signedList = new ArrayList<student.SignedStudent>();
        JSONArray dataJson = responseJson.optJSONArray("data");
        for (int i = 0; i < dataJson.length(); i++) {
            JSONObject subJson = dataJson.optJSONObject(i);
            if (null == subJson) {
                continue;
            }
            student.SignedStudent studentInfo = new student.SignedStudent();
            studentInfo.setArtSubjectId(subJson.optString("art_subject_id"));
            studentInfo.setArtSubjectName(subJson.optString("art_subject_name"));
            studentInfo.setArtLevelId(subJson.optString("art_level_id"));
            studentInfo.setArtLevelName(subJson.optString("art_level_name"));
            studentInfo.setResultId(subJson.optString("result_id"));
            studentInfo.setName(subJson.optString("name"));
            studentInfo.setUserId(subJson.optString("user_id"));
            studentInfo.setExamId(subJson.optString("exam_id"));
            studentInfo.setIsSignIn(subJson.optString("is_sign_in"));
            studentInfo.setSignInTime(subJson.optString("sign_in_time"));
            studentInfo.setSubTime(subJson.optString("sub_time"));
            signedList.add(studentInfo);
        }
        examViewModel.getSignedStudents().postValue(signedList);
    }

    private void showSignedStudentList() {
        FragmentManager fm = getSupportFragmentManager();
        // An existing list fragment, hidden or not, is shown again instead of being added a second
        // time.
        SignedStudentListFragment f = (SignedStudentListFragment) fm.findFragmentByTag("frag_exam_invigilate_teacher_signd_student_list");
        FragmentTransaction transaction = null;
        if (null == f) {
            f = SignedStudentListFragment.newInstance();
            transaction = fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(containerId,
                    f, "frag_exam_invigilate_teacher_signd_student_list").addToBackStack(null);
        } else {
            transaction = fm.beginTransaction().show(f);
        }
        transaction.commit();
    }

    /**
     * 显示相机权限的申请说明
     *
     * @param context     context
     * @param permissions 权限
     * @param request     request
     */
    private void requestPermissionsWithRationale(Context context, List<String> permissions, com.yanzhenjie.permission.RequestExecutor request) {
        // Used by CameraPermission when a rationale is due; the request executor is passed on to
        // showPermissionRationale with the camera rationale text.
        showPermissionRationale(R.string.exam_invigilate_camera_request, context, permissions, request);
    }

    /**
     * 相机权限已获得，启动扫码
     *
     * @param permissions 权限
     */
    private void onCameraPermissionGranted(List<String> permissions) {
        openQrScanner();
    }

    /**
     * 相机权限被拒绝
     *
     * @param permissions 权限
     */
    private void onCameraPermissionDenied(List<String> permissions) {
        showToast(R.string.cam_deny);
    }

    /**
     * 打开二维码扫描界面
     */
    private void openQrScanner() {
        Intent intent = new Intent(StartActivity.this, ExamInvigilateQRCodeActivity.class);
        // Request code 1 is the one onActivityResult handles as a scan result.
        startActivityForResult(intent, 1);
    }

    /**
     * 保存当前的版本信息
     *
     * @return boolean
     */
    private boolean cacheVersions() {
        // Stores the installed version and the current examVersion for the next comparison in
        // showUpdateAlert.
        prefs.AppPrefs.saveAppVersion(DemoTool.getVersionName());
        prefs.AppPrefs.saveExamVersion(BaseApplication.instance.appInfo.examVersion);
        return true;
    }

    private class AlertDialogCallback extends callback.AlertCallbackAdapter {
        @Override
        public void onConfirm(String dialogTag, View view) {
            // The alert_update_app tag on the button view decides which button opens the download:
            // when true, confirm opens updateUrl; when false, cancel does. Example: with the tag
            // false, cancel opens the download and confirm does nothing here.
            if (dialogTag.equals("ALERT_UPDATE_APP")) {
                if ((boolean) view.getTag(R.id.alert_update_app))
                    openAppDownload(BaseApplication.instance.appInfo.updateUrl);
            }
        }

        @Override
        public void onCancel(String dialogTag, View view) {
            if (dialogTag.equals("ALERT_UPDATE_APP")) {
                if (!(boolean) view.getTag(R.id.alert_update_app))
                    openAppDownload(BaseApplication.instance.appInfo.updateUrl);
            }
        }
    }

}
