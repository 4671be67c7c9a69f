/*
 * Runs the camera screen a teacher uses while invigilating an exam. Once the exam is marked
 * running, it photographs the back camera (falling back to the front one) at a fixed interval,
 * compresses each shot, crops it to the panel's shape when the panel is tagged small, and
 * broadcasts both file paths. A one-second status task reads the exam end time from the shared
 * view model and enables or relabels the start/end buttons. onResume schedules resumeWork 1000 ms
 * later, while onPause, onStop and onDestroyView call stopAllWork to cancel timers, executors and
 * the camera binding. Leaving takes two steps: a confirmation dialog sets exitRequested, then
 * onBackBtnClick stops everything and broadcasts the finish.
 */
package com.bravano.vvportal.exam.invigilate.act.teacher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import base.BaseFragment;

import common.BroadcastHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.touchv.xianshangkao.R;

import com.google.common.util.concurrent.ListenableFuture;

import db.InvigilateData;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import log.LogTool;

import time.TimeUtil;

public class TeacherActFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Set true only by the exit buttons in the two dialogs; onBackBtnClick ends the exam only when
     * it is true and otherwise shows the confirmation dialog. resumeWork and the cancel button set
     * it back to false.
     */
    private boolean exitRequested = false;
    /**
     * Shared guard for both dialogs, so a second finish or camera dialog is not stacked on one
     * already shown; resumeWork also clears it.
     */
    private boolean finishDialogShowing = false;
    /**
     * Set true by onDoBtnClick and false only on the confirmed exit path. takePicture does nothing
     * while it is false, and resumeWork restarts periodic capture only while it is true.
     */
    private boolean examRunning = false;
    /**
     * Non-null only after bindToLifecycle succeeds on the main thread; releaseCamera nulls it, and
     * initCamera calls startCamera only while it is null.
     */
    private Camera camera;
    private ImageCapture imageCapture;
    /**
     * Single thread that CameraX uses for save callbacks; it is shut down in releaseCamera and
     * recreated lazily by initCamera or takePicture.
     */
    private ExecutorService imageExecutor;
    private ScheduledExecutorService captureExecutor;
    private ScheduledExecutorService statusExecutor;
    /**
     * Hides the scan cover 5000 ms after resumeWork; it is cancelled in stopAllWork.
     */
    private Timer coverTimer;
    private Compressor imageCompressor;
    /**
     * Holds the pending delayed resume. Its identity is what the task started by scheduleResume
     * checks, so a stop in between cancels the resume.
     */
    private Timer scanTimer;
    /**
     * Requested with request code 10, the code that onRequestPermissionsResult handles itself.
     */
    private static final String[] cameraPermissions = {Manifest.permission.CAMERA};

    /**
     * Panel layouts that animatePanel switches between: "in" is cloned from the inflated layout,
     * "out" from a separate layout resource.
     */
    private ConstraintSet panelOutConstraints;
    private ConstraintSet panelInConstraints;
    private ConstraintLayout panelLayout;


    @BindView(R.id.fr_exam_invigilate_teacher_act_tx__doButtonLabel_Out)
    TextView doButtonLabel_Out;

    @BindView(R.id.fr_exam_invigilate_teacher_act_tx__comment)
    TextView commentView;

    @BindView(R.id.fr_exam_invigilate_teacher_act_tv_exam_label)
    TextView examLabelView;

    @BindView(R.id.fr_exam_invigilate_teacher_act_iv_exam_mark)
    ImageView examMarkView;

    @BindView(R.id.fr_exam_invigilate_teacher_act_iv_warning_airmode)
    View airmodeWarningView;

    @BindView(R.id.fr_exam_invigilate_teacher_act_iv_warning_wifi)
    View wifiWarningView;

    @BindView(R.id.fr_exam_invigilate_teacher_act_iv_warning_volume)
    View volumeWarningView;


    @BindView(R.id.fr_exam_invigilate_teacher_act_tv_tip_top)
    TextView textureTipTopView;

    @BindView(R.id.fr_exam_invigilate_teacher_act_iv_aim)
    View actAimMark;

    @BindView(R.id.fr_exam_invigilate_teacher_act_tv_tip_bottom)
    TextView textureTipBottomView;

    @BindView(R.id.fr_exam_invigilate_teacher_act_texture)
    PreviewView mTextureView;

    @BindView(R.id.fr_exam_invigilate_teacher_act_v_cover_to_scan)
    View coverForScan;

    @BindView(R.id.fr_exam_invigilate_teacher_act_v_cover_panel)
    View coverPanel;

    @BindView(R.id.fr_exam_invigilate_teacher_act_v_panel)
    View mCameraPanelView;

    private Unbinder unbinder;

    public TeacherActFragment() {
    }

    public static TeacherActFragment newInstance() {
        return new TeacherActFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A clickable root consumes touches, so taps on empty parts of this screen do not fall
        // through to views underneath it.
        View contentView = inflater.inflate(R.layout.fragment_exam_invigilate_teacher_act, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        contentView.setClickable(true);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // resumeWork runs here and again in onActivityCreated. Each run stops the previous status
        // and capture executors before starting new ones, so repeats replace earlier tasks instead
        // of adding to them.
        super.onViewCreated(view, savedInstanceState);
        resumeWork();
        showExamLabel();
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        resumeWork();
        showExamLabel();
        panelInConstraints = new ConstraintSet();
        panelOutConstraints = new ConstraintSet();
        // The layout's root must be a ConstraintLayout, or this cast throws. Cloning it here
        // records the starting arrangement as the "in" state.
        panelLayout = (ConstraintLayout) getView();
        panelInConstraints.clone(panelLayout);
        panelOutConstraints.clone(getContext(), R.layout.fragment_exam_invigilate_teacher_act_panel_out);
    }

    /**
     * Called once a second from the status executor thread, so all view changes are posted to the
     * UI thread. enable sets both buttons and the outer icon and colour, and examRunning picks the
     * start or end labels and which hints show. Exceptions are swallowed, for example after the
     * bindings have been cleared.
     */
    private void updateDoButtonState(boolean enable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    doButton.setEnabled(enable);
                    doButton_Out.setEnabled(enable);

                    if (enable) {
                        doButtonMark_Out.setImageResource(R.mipmap.exam_invigilate_eyes_3x);
                        doButtonLabel_Out.setTextColor(Color.parseColor("#1890FF"));
                    } else {
                        doButtonMark_Out.setImageResource(R.mipmap.exam_invigilate_eyes_disabled_3x);
                        doButtonLabel_Out.setTextColor(Color.parseColor("#94A0AC"));
                    }

                    if (examRunning) {
                        doButtonLabel.setText(R.string.exam_invigilate_teacher_act_end);
                        doButtonLabel_Out.setText(R.string.exam_invigilate_teacher_act_end_out);
                        processCommentView.setVisibility(View.VISIBLE);
                        processCommentView_Out.setVisibility(View.VISIBLE);
                        actAimMark.setVisibility(View.INVISIBLE);
                        textureTipImgView.setVisibility(View.INVISIBLE);
                        textureTipTopView.setVisibility(View.VISIBLE);
                        textureTipBottomView.setVisibility(View.INVISIBLE);
                        commentView.setText(R.string.exam_invigilate_teacher_act_comment_doing);
                    } else {
                        doButtonLabel.setText(R.string.exam_invigilate_teacher_act_start);
                        doButtonLabel_Out.setText(R.string.exam_invigilate_teacher_act_start_out);
                        processCommentView.setVisibility(View.INVISIBLE);
                        processCommentView_Out.setVisibility(View.INVISIBLE);
                        actAimMark.setVisibility(View.VISIBLE);
                        textureTipImgView.setVisibility(View.VISIBLE);
                        textureTipTopView.setVisibility(View.INVISIBLE);
                        textureTipBottomView.setVisibility(View.VISIBLE);
                        commentView.setText(R.string.exam_invigilate_teacher_act_comment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the exam name from the view model's current data. When the data or its auth data is
     * null, the exception is caught and the label keeps its old text.
     */
    private void showExamLabel() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    InvigilateData data = viewModel.getInvigilateData().getValue();
                    InvigilateData.AuthData authData = data.getAuthData();
                    examLabelView.setText(authData.getExamName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Unbinds all use cases and shuts the provider down. camera is nulled in finally, so the next
     * initCamera rebinds even when unbinding failed.
     */
    @SuppressLint("RestrictedApi")
    private void releaseCamera() {

        try {
            ProcessCameraProvider.getInstance(requireContext()).get().unbindAll();
            ProcessCameraProvider.getInstance(requireContext()).get().shutdown();
        } catch (Exception e) {
            LogTool.info("【监考】【EXCEPTION】shutdownCamera unbindAll" + e.getMessage());
            e.printStackTrace();
        } finally {
            camera = null;
        }

        try {
            if (imageExecutor != null) {
                imageExecutor.shutdown();
                // shutdownNow interrupts the running task and drops queued ones, so saves still
                // pending on this executor are abandoned.
                imageExecutor.shutdownNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            imageExecutor = null;
        }

        // Dropped so the next initCamera builds a new use case from the preview's size at that
        // time.
        imageCapture = null;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mTextureView.setVisibility(View.GONE);
                    mTextureView.setAlpha(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds the shared compressor once: output is at most 500x300, JPEG at quality 20. It then
     * builds any missing executor or capture use case and starts the camera only while no camera
     * is bound.
     */
    private void initCamera() {
        if (imageCompressor == null) {
            imageCompressor = new Compressor(activity)
                    .setMaxWidth(500)
                    .setMaxHeight(300)
                    .setQuality(20)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG);
        }

        if (!hasCameraPermission()) {
            // The permission request is asynchronous, so this method carries on immediately
            // without waiting for the answer.
            requestCameraPermission();
        }

        if (imageExecutor == null) {
            imageExecutor = Executors.newSingleThreadExecutor();
        }
        if (imageCapture == null) {
            // Build the image capture use case
            int aspectRatio = pickAspectRatio(mTextureView.getWidth(), mTextureView.getHeight());

            imageCapture = new ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .setTargetAspectRatio(aspectRatio)
                    .build();
        }

        if (camera == null) {
            startCamera();
        }
    }

    /**
     * True only when the fragment in the activity's container is this same instance, compared by
     * reference.
     */
    private boolean isFragmentShowing() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(activity.getContainerId());
        if (fragment == null || fragment != this) {
            return false;
        }
        return true;
    }

    /**
     * The listener runs on the main executor once the provider is ready. unbindAll comes first so
     * use cases from an earlier bind are not bound twice. If setting up the preview fails, it
     * returns without binding and camera stays null.
     */
    private final void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext());

        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                Preview preview = null;
                ProcessCameraProvider cameraProvider = null;
                try {
                    cameraProvider = cameraProviderFuture.get();
                    cameraProvider.unbindAll();

                    mTextureView.setVisibility(View.VISIBLE);
                    mTextureView.setAlpha(1);

                    // Build and bind the camera use cases
                    preview = new Preview.Builder().build();
                    preview.setSurfaceProvider(mTextureView.getSurfaceProvider());
                } catch (Exception e) {
                    Log.e("CameraXBasic", "Use case binding failed", e);
                    return;
                }

                try {
                    // Select back camera
                    CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                    // Binding to the view's lifecycle owner also lets CameraX stop the camera when
                    // the view is destroyed.
                    camera = cameraProvider.bindToLifecycle(getViewLifecycleOwner(), cameraSelector, preview, imageCapture);
                } catch (Exception exp) {
                    // The back camera failed, so the front camera is tried with the same use
                    // cases. If that also fails, showForceDialog(2) shows the camera alert layout.
                    try {
                        // Select front camera
                        CameraSelector cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
                        camera = cameraProvider.bindToLifecycle(getViewLifecycleOwner(), cameraSelector, preview, imageCapture);
                    } catch (Exception e) {
                        try {
                            showForceDialog(2);
                        } catch (Exception ex) {
                            Log.e("CameraXBasic", "Use case binding failed", ex);
                        }
                    }
                }
            }

        }, ContextCompat.getMainExecutor(requireContext()));
    }

    /**
     * Cancels any earlier timer first, so only the latest resume hides the cover. hideCover posts
     * the change from the timer thread to the UI thread.
     */
    private void scheduleCoverHide() {
        cancelCoverTimer();
        coverTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                hideCover();
            }
        };
        coverTimer.schedule(task, 5000);
    }

    /**
     * Stops any earlier capture so only one scheduler exists. The interval is read in seconds from
     * the auth data and falls back to 60 when the data is missing or not a number. With "30",
     * shots fire at 0, 30, 60 seconds and so on, starting at once.
     */
    private void startPeriodicCapture() {
        stopCapture();
        long delay = 60L;
        try {
            InvigilateData data = viewModel.getInvigilateData().getValue();
            InvigilateData.AuthData authData = data.getAuthData();
            delay = Long.parseLong(authData.getCaptureInterval());
        } catch (Exception e) {
            e.printStackTrace();
        }
        captureExecutor = Executors.newSingleThreadScheduledExecutor();
        captureExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // A periodic task that throws stops all later runs of a scheduled executor, so
                // every Throwable is caught to keep capture going.
                try {
                    takePicture("d");
                } catch (Throwable e) {
                    LogTool.info("【监考】拍照截图 delay Err =" + e.toString());
                }
            }
        }, 0, delay, TimeUnit.SECONDS);
    }

    /**
     * Runs checkTimeLeft at once and then every second. Its errors are caught for the same reason
     * as in capture: one throw would end the schedule.
     */
    private void startTimeCheck() {
        stopTimeCheck();
        statusExecutor = Executors.newSingleThreadScheduledExecutor();
        statusExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    checkTimeLeft();
                } catch (Throwable e) {

                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    public void hideCover() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    coverForScan.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resumes 1000 ms after onResume. A pending resume is cancelled first, so quick repeats leave only
     * one.
     */
    public synchronized void scheduleResume() {
        // stopAllWork and the resume task lock the same monitor, so a stop and a resume never
        // interleave.
        cancelScanTimer();
        final Timer timer = scanTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (TeacherActFragment.this) {
                    // A stop that came first cancelled this timer, so the work stays stopped.
                    if (scanTimer == timer) {
                        resumeWork();
                    }
                }
            }
        };

        scanTimer.schedule(task, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops everything at once, while resume waits 1000 ms; a quick pause after a resume
        // therefore cancels the pending resume.
        stopAllWork();
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleResume();
    }

    @Override
    public void onStop() {
        // Work stops before super.onStop runs.
        stopAllWork();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Work is stopped before the view bindings are cleared.
        stopAllWork();
        unbinder.unbind();
        super.onDestroyView();
    }

    private void cancelScanTimer() {
        if (scanTimer != null) {
            scanTimer.cancel();
            // Nulling the field makes the scanTimer == timer check fail for a resume task that is
            // already running.
            scanTimer = null;
        }
    }

    private void cancelCoverTimer() {
        if (coverTimer != null) {
            coverTimer.cancel();
            coverTimer = null;
        }
    }

    private void stopCapture() {
        try {
            if (captureExecutor != null) {
                captureExecutor.shutdown();
                captureExecutor.shutdownNow();
                // Nulled so the next startPeriodicCapture creates a fresh executor.
                captureExecutor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopTimeCheck() {
        try {
            // The field is nulled only when the executor was still running; an executor already
            // shut down keeps its reference until startTimeCheck replaces it.
            if (statusExecutor != null && !statusExecutor.isShutdown()) {
                statusExecutor.shutdown();
                statusExecutor.shutdownNow();
                statusExecutor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending resume and frees the camera, but leaves the capture and status executors
     * running. takePicture then returns early because camera is null.
     */
    public void stopScanning() {
        cancelScanTimer();
        releaseCamera();
    }

    /**
     * Runs on the capture thread and takes a shot only while the exam is running, this fragment is
     * the one shown and a camera is bound. Files go to <external cache>/teacher/<sub>/<current
     * millis>.jpg, and compression starts from the save callback.
     */
    private final void takePicture(String sub) {
        if (!examRunning) {
            return;
        }
        if (!isFragmentShowing()) {
            return;
        }
        if (camera == null || imageCapture == null) {
            return;
        }

        try {
            // releaseCamera shuts this executor down, so it is recreated here if capture outlives
            // a release.
            if (imageExecutor == null || imageExecutor.isShutdown()) {
                imageExecutor = Executors.newSingleThreadExecutor();
            }

            String phone_dir = getTeacherCacheDir();

            String dir = getPicDir(phone_dir, sub);

            String name = Long.toString(System.currentTimeMillis()) + ".jpg";

            // getPicDir returns null when there is no activity or no cache directory; nothing is
            // taken then.
            if (dir == null) {
                return;
            }

            File picFile = new File(dir, name);

            ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(picFile)
                    .build();


            imageCapture.takePicture(outputFileOptions, imageExecutor, new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                    compressPicture(picFile.getPath());
                }

                @Override
                public void onError(ImageCaptureException exception) {
                    LogTool.info("【监考】相机图片保存异常");
                    exception.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private final boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        requestPermissions(cameraPermissions, 10);
    }

    /**
     * Compares the long side over the short side with 4:3 and 16:9 and returns the closer one,
     * with ties going to 4:3. 1080x1920 gives 1.778, which matches 16:9 exactly; 600x800 gives
     * 1.333, which is 4:3. With 0x0 the ratio is NaN, the comparison is false and 16:9 is
     * returned.
     */
    private final int pickAspectRatio(int width, int height) {
        double prevRatio = Math.max(width, height) / (double) Math.min(width, height);
        double preRatio43 = Math.abs(prevRatio - (4.0 / 3));
        double preRatio169 = Math.abs(prevRatio - (16.0 / 9));
        if (preRatio43 <= preRatio169) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }

    private void checkTimeLeft() {
        String current_time = Long.toString(System.currentTimeMillis() / 1000);

        // Used when the data or its end time cannot be read. Since 1900 is above 1800, the button
        // is then disabled.
        long left = 1900;
        try {
            InvigilateData data = viewModel.getInvigilateData().getValue();
            InvigilateData.AuthData authData = data.getAuthData();
            String leftTime = authData.getEndTime();
            left = TimeUtil.diff(current_time, leftTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The button is enabled only when TimeUtil.diff returned a real value no greater than
        // 1800; Long.MIN_VALUE is treated as not enabled.
        boolean enable = left != Long.MIN_VALUE && left <= 1800;

        updateDoButtonState(enable);
    }

    /**
     * Sends nothing unless both paths are present; receivers get the compressed and original paths
     * under the two extra keys.
     */
    private void broadcastPicPaths(String originPath, String compressedPath) {
        if (originPath == null || compressedPath == null) {
            return;
        }
        Intent intent = new Intent("exam_invigilate_pic_compressed");
        intent.putExtra("KEY_PARAM_COMPRESSED_PIC_PATH", compressedPath);
        intent.putExtra("KEY_PARAM_ORIGIN_PIC_PATH", originPath);
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * Writes the compressed copy into a "comp" folder beside the original. Compression runs on the
     * io scheduler and the result is handled on the main thread. When the panel's tag equals the
     * small-panel string, the copy is cropped before broadcasting; otherwise it is broadcast as
     * is. On failure it only logs, and nothing is broadcast.
     */
    private void compressPicture(final String path) {
        if (imageCompressor == null || path == null) {
            return;
        }
        try {
            File oriFile = new File(path);

            imageCompressor.setDestinationDirectoryPath(getCompressDir(path))
                    .compressToFileAsFlowable(oriFile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File compressed) {
                            if (((String) mCameraPanelView.getTag()).equals(getString(R.string.exam_invigilate_show_tag_small))) {
                                cropPicture(path, compressed.getPath());
                            } else {
                                broadcastPicPaths(path, compressed.getPath());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                            LogTool.info("【监考】图片压缩 --压缩失败 ---");
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * On success the cropped copy <compressedPath>.croped.jpg is broadcast and compressedPath is
     * deleted. On any failure compressedPath is broadcast instead and kept. originPath is never
     * deleted here.
     */
    private void cropPicture(final String originPath, final String compressedPath) {

        try {

            // The panel's width over its height is the shape the crop should have.
            float expectedRatio = mCameraPanelView.getWidth() / (float) mCameraPanelView.getHeight();
            Bitmap origin = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            origin = BitmapFactory.decodeFile(compressedPath, opts);
            int originHeight = opts.outHeight;

            // The crop keeps the full height and takes width height*ratio from the left edge. For
            // a 500x300 image and a 300x400 panel, the ratio is 0.75 and the crop is 225x300. For
            // an 800x400 panel, the width would be 600, which is wider than the image, so
            // createBitmap throws and the uncropped copy is broadcast.
            int w = (int) (originHeight * expectedRatio);
            int x = 0;

            Bitmap cropped = null;
            try {
                cropped = Bitmap.createBitmap(origin, x, 0, w, originHeight);

                String path = compressedPath + ".croped.jpg";
                try (FileOutputStream fos = new FileOutputStream(path)) {
                    // Re-encoded as JPEG at quality 50 to a sibling file named after the
                    // compressed path.
                    cropped.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.flush();
                }

                broadcastPicPaths(originPath, path);
            } catch (Exception e) {
                LogTool.info("【监考】裁剪失败，上传未裁剪的图片 001");
                broadcastPicPaths(originPath, compressedPath);
                return;
            }
        } catch (Exception e) {
            LogTool.info("【监考】裁剪失败，上传未裁剪的图片 003");
            broadcastPicPaths(originPath, compressedPath);
            return;
        }

        // Reached only after a successful crop, because both failure branches return first; the
        // uncropped compressed copy is then no longer needed.
        try {
            File file = new File(compressedPath);
            file.delete();
        } catch (Exception e) {

        }

    }

    /**
     * Returns the "comp" folder inside the original file's folder, creating it if needed:
     * .../teacher/d/123.jpg gives .../teacher/d/comp. Null input or any exception gives null. The
     * result of mkdirs is not checked.
     */
    private String getCompressDir(String path) {
        if (activity == null || path == null) {
            return null;
        }
        try {
            File picDir = new File(path);
            File rootDir = new File(picDir.getParent());
            String comp_name = "comp";
            File compDir = new File(rootDir, comp_name);
            if (compDir.exists()) {
                return compDir.getPath();
            }
            compDir.mkdirs();
            return compDir.getPath();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns the "teacher" folder under the activity's external cache directory, creating it if
     * needed, or null when there is no activity or the lookup throws.
     */
    private String getTeacherCacheDir() {
        if (activity == null) {
            return null;
        }
        try {
            String name = "teacher";
            File root = activity.getExternalCacheDir();
            File dir = new File(root, name);
            if (dir.exists()) {
                return dir.getPath();
            }
            dir.mkdirs();
            return dir.getPath();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns the sub folder under the teacher cache folder, creating it if needed; capture uses
     * "d". Any null argument gives null.
     */
    private String getPicDir(String cache_dir, String sub) {
        if (activity == null || cache_dir == null || sub == null) {
            return null;
        }
        try {
            File teacher_dir = new File(cache_dir);
            File pic_dir = new File(teacher_dir, sub);
            if (pic_dir.exists()) {
                return pic_dir.getPath();
            }
            pic_dir.mkdirs();
            return pic_dir.getPath();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The pending resume is cancelled first so it cannot restart work during teardown. This method
     * shares its lock with scheduleResume and the resume task.
     */
    private synchronized void stopAllWork() {
        cancelScanTimer();
        stopCapture();
        stopTimeCheck();
        releaseCamera();
        cancelCoverTimer();
    }

    /**
     * The camera, cover timer and scan buttons are set up only while this fragment is shown. The
     * status check always restarts, and capture restarts only for a running exam. Both dialog
     * flags are cleared, so back asks for confirmation again.
     */
    private void resumeWork() {
        if (isFragmentShowing()) {
            scheduleCoverHide();
            initCamera();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        scanButton.setEnabled(true);
                        scanButton_Out.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        exitRequested = false;
        finishDialogShowing = false;
        startTimeCheck();
        if (examRunning) {
            startPeriodicCapture();
        }
    }

    /**
     * A non-cancelable confirmation dialog with a transparent window, so only the inflated layout
     * is visible. Exit sets exitRequested before calling onBackBtnClick, which therefore takes the
     * ending path.
     */
    private void showFinishDialog() {
        if (finishDialogShowing) {
            return;
        }
        finishDialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = View.inflate(activity.getApplication(), R.layout.dialog_exam_invigilate_teacher_finish_alert, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView exit = dialogView.findViewById(R.id.exam_invigilate_teacher_act_finish_dialog_exit_button);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRequested = true;
                onBackBtnClick();
                dialog.dismiss();
                finishDialogShowing = false;
            }
        });
        TextView cancel = dialogView.findViewById(R.id.exam_invigilate_teacher_act_finish_dialog_cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRequested = false;
                dialog.dismiss();
                finishDialogShowing = false;
            }
        });
    }

    /**
     * Reason 2 inflates the camera alert, and any other value inflates the forced-finish alert. It
     * has a single exit button, which goes back through the activity and broadcasts the finish
     * without stopping work here directly.
     */
    private void showForceDialog(int reason) {
        if (finishDialogShowing) {
            return;
        }
        finishDialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = reason == 2 ? View.inflate(activity.getApplication(), R.layout.dialog_exam_invigilate_teacher_force_camera_alert, null) : View.inflate(activity.getApplication(), R.layout.dialog_exam_invigilate_teacher_force_finish_alert, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView exit = dialogView.findViewById(R.id.exam_invigilate_teacher_act_finish_force_dialog_exit_button);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRequested = true;
                activity.onBackPressed();
                BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_teacher_do_finish"));
                dialog.dismiss();
                finishDialogShowing = false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10: {
                if (grantResults.length == 1) {
                    final boolean ok = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
            }
            // Only request code 10 is handled here; any other code goes to the superclass.
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @BindView(R.id.fr_exam_invigilate_teacher_act_bt_to_scan)
    View scanButton;

    @BindView(R.id.fr_exam_invigilate_teacher_act_bt_to_scan_Out)
    View scanButton_Out;

    @BindView(R.id.fr_exam_invigilate_teacher_act_iv_to_camera)
    ImageButton backButton;

    @BindView(R.id.fr_exam_invigilate_teacher_act_iv_appStart_tip)
    ImageView textureTipImgView;

    @BindView(R.id.fr_exam_invigilate_teacher_act_tx__process_comment)
    TextView processCommentView;

    @BindView(R.id.fr_exam_invigilate_teacher_act_tx__process_comment_Out)
    TextView processCommentView_Out;

    @BindView(R.id.fr_exam_invigilate_teacher_act_iv_appStart_tip_out)
    ImageView doButtonMark_Out;

    @BindView(R.id.fr_exam_invigilate_teacher_act_bt_appStart_Out)
    View doButton_Out;

    @BindView(R.id.fr_exam_invigilate_teacher_act_bt_appStart)
    View doButton;

    @BindView(R.id.fr_exam_invigilate_teacher_act_tx__doButtonLabel)
    TextView doButtonLabel;

    /**
     * The first press shows the confirmation dialog. Once exit is confirmed, it clears
     * examRunning, stops all work, hands back to the activity with true and broadcasts the finish.
     * Nothing happens without an activity.
     */
    @OnClick(R.id.fr_exam_invigilate_teacher_act_iv_to_camera)
    public void onBackBtnClick() {
        if (exitRequested) {
            if (activity != null) {
                examRunning = false;
                stopAllWork();
                activity.handleBack(true);
                BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_teacher_do_finish"));
            }
        } else {
            showFinishDialog();
        }
    }

    /**
     * While running this ends the exam through the same confirmation as back. Otherwise it marks
     * the exam running and starts capture, so the first shot is taken at once.
     */
    @OnClick(R.id.fr_exam_invigilate_teacher_act_iv_appStart_tip)
    public void onDoBtnClick() {
        if (examRunning) {
            onBackBtnClick();
        } else {
            examRunning = true;
            startPeriodicCapture();
        }
    }

    @OnClick(R.id.fr_exam_invigilate_teacher_act_bt_appStart)
    public void onPanelInClick() {
        animatePanel(panelInConstraints);
    }

    @OnClick(R.id.fr_exam_invigilate_teacher_act_bt_appStart_Out)
    public void onPanelOutClick() {
        animatePanel(panelOutConstraints);
    }

    /**
     * beginDelayedTransition must come before applyTo so the constraint change is animated over
     * 500 ms instead of jumping.
     */
    private void animatePanel(ConstraintSet constraintSet) {
        try {
            Transition transition = new AutoTransition();
            transition.setDuration(500L);
            TransitionManager.beginDelayedTransition(panelLayout, transition);
            constraintSet.applyTo(panelLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the camera, disables both scan buttons, covers the preview and broadcasts the scan
     * request. resumeWork later re-enables the buttons and schedules the cover to hide 5 s after
     * it runs.
     */
    @OnClick(R.id.fr_exam_invigilate_teacher_act_bt_to_scan)
    public void onScanBtnClick() {
        stopScanning();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    scanButton.setEnabled(false);
                    scanButton_Out.setEnabled(false);
                    coverForScan.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_do_teacher_scan_acting"));
    }
}
