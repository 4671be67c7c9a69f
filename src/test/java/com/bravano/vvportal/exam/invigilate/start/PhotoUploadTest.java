/*
 * Checks that StartActivity uploads compressed exam photos, reading its private fields and calling
 * its private method by reflection. Setup clears the static uploadingPics map, launches the
 * activity, saves a session whose art_upload_rule is teacher/R01/, and waits until stsExpiration
 * is set, so each test starts with a token already fetched. photoPair writes an origin file and a
 * compressed file and broadcasts both paths, which is how a photo enters the pending map. The
 * tests then wait for the stored copy under target/stub-uploads and for the local files to be
 * deleted.
 */
package com.bravano.vvportal.exam.invigilate.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import com.bravano.vvportal.AppTestBase;
import com.bravano.vvportal.BaseApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import common.BroadcastHelper;
import db.ExamViewModel;

/** Pending photos are uploaded to the stand-in's storage with the STS token fetched at start. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest extends AppTestBase {

    /**
     * Activity-scoped view model; its pending-pics map links each compressed path to its origin
     * path.
     */
    private ExamViewModel viewModel;

    @Before
    public void start() throws Exception {
        awaitServer();
        // uploadingPics is static, since it is set with a null receiver, so entries left by an
        // earlier test would carry into this one unless it is reset before launch.
        field("uploadingPics").set(null, null);
        launch();
        viewModel = new ViewModelProvider(activity).get(ExamViewModel.class);
        // The art_upload_rule value teacher/R01/ becomes the folder that uploads land in, as the
        // stored paths in the tests show.
        activity.saveSessionInfo(new JSONObject(
                "{\"status\":\"1\",\"data\":{\"session_id\":\"R01\",\"art_upload_rule\":\"teacher/R01/\"}}"), true);
        idle();
        // Uploads need the token, so no test body runs until stsExpiration is filled in.
        await(() -> get("stsExpiration") != null);
    }

    /**
     * getDeclaredField finds only fields declared on StartActivity itself, not inherited ones. The
     * same helper serves static fields, set with a null receiver, and instance fields.
     */
    private static Field field(String name) throws Exception {
        Field f = StartActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Turns reflective failures into an unchecked AssertionError, so the await conditions can call
     * it without handling checked exceptions.
     */
    private Object get(String name) {
        try {
            return field(name).get(activity);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private File[] photoPair(String name) throws Exception {
        return photoPair("teacher/d/", name);
    }

    private File[] photoPair(String dir, String name) throws Exception {
        // For the name 123.jpg, origin is <externalCache>/teacher/d/123.jpg and compressed is
        // <externalCache>/teacher/d/comp/123.jpg.
        File origin = new File(activity.getExternalCacheDir(), dir + name);
        File compressed = new File(origin.getParentFile(), "comp/" + name);
        compressed.getParentFile().mkdirs();
        Files.write(origin.toPath(), new byte[]{1, 2, 3});
        // The compressed file holds different text from the origin's three bytes, so the upload
        // test can tell which file was sent.
        Files.write(compressed.toPath(), ("compressed " + name).getBytes());
        Intent intent = new Intent("exam_invigilate_pic_compressed");
        intent.putExtra("KEY_PARAM_COMPRESSED_PIC_PATH", compressed.getPath());
        intent.putExtra("KEY_PARAM_ORIGIN_PIC_PATH", origin.getPath());
        // The broadcast hands the pair to the activity; the method writes nothing to the pending
        // map itself.
        BroadcastHelper.sendBroadcast(intent);
        return new File[]{origin, compressed};
    }

    @Test
    public void pendingPhotoIsUploadedThenDeleted() throws Exception {
        // A nanoTime name stops a stored file left under target by an earlier run from meeting the
        // existence check.
        String name = System.nanoTime() + ".jpg";
        File[] pair = photoPair(name);
        // The stored path is exam-photos/ plus the session's upload rule plus the file name; the
        // local teacher/d/ folder is not kept.
        File stored = new File("target/stub-uploads/exam-photos/teacher/R01/" + name);
        // Both local files gone means they were deleted after a successful upload.
        await(() -> stored.exists() && !pair[0].exists() && !pair[1].exists());
        assertArrayEquals(("compressed " + name).getBytes(), Files.readAllBytes(stored.toPath()));
        await(() -> viewModel.getPendingPics().getValue().isEmpty());
    }

    @Test
    public void typeFiveTmpPhotoKeepsItsWholeName() throws Exception {
        // Type 5 sends the photo to sur/tmp/ and adds the account userId before the extension. For
        // example, 42.jpg with userId u7 is stored as sur/tmp/42_u7.jpg.
        viewModel.getInvigilateType().setValue("5");
        String base = "" + System.nanoTime();
        File[] pair = photoPair("tmp/", base + ".jpg");
        File stored = new File("target/stub-uploads/exam-photos/sur/tmp/" + base + "_"
                + BaseApplication.instance.account.userId + ".jpg");
        await(() -> stored.exists() && !pair[1].exists());
    }

    @Test
    public void failedUploadStaysPendingAndRefetchesToken() throws Exception {
        // The real endpoint is kept so the test can detect when the activity restores it.
        String endpoint = (String) get("ossEndpoint");
        // Nothing listens on port 1 at loopback, so the next upload fails.
        field("ossEndpoint").set(activity, "http://127.0.0.1:1");
        String name = System.nanoTime() + ".jpg";
        File[] pair = photoPair(name);
        // ossEndpoint returning to the saved value shows the activity fetched the token and
        // endpoint again after the failure.
        await(() -> endpoint.equals(get("ossEndpoint")));
        // After the failure, the compressed file is kept, and the pending map still links it to
        // its origin.
        assertTrue(pair[1].exists());
        assertEquals(pair[0].getPath(), viewModel.getPendingPics().getValue().get(pair[1].getPath()));

        File stored = new File("target/stub-uploads/exam-photos/teacher/R01/" + name);
        // The retry, made with the restored endpoint, succeeds and deletes the file.
        await(() -> stored.exists() && !pair[1].exists());
    }

    /**
     * The periodic scheduler is shut down, so only the three manual calls to uploadPendingPics
     * below start uploads.
     */
    @Test
    public void uploadsStartFiveATickAndTwentyInFlight() throws Exception {
        ((ScheduledExecutorService) get("picUploadScheduler")).shutdownNow();
        // This server accepts connections but never answers, so every started upload stays in
        // flight in uploadingPics. The held list keeps the sockets open.
        List<Socket> held = new ArrayList<>();
        ServerSocket silent = new ServerSocket(0);
        new Thread(() -> {
            try {
                while (true) {
                    held.add(silent.accept());
                }
            } catch (Exception ignored) {
            }
        }).start();
        field("ossEndpoint").set(activity, "http://127.0.0.1:" + silent.getLocalPort());
        // Fifteen pending entries, each temp file mapped to itself, are enough to outlast two
        // ticks of five.
        Hashtable<String, String> pending = viewModel.getPendingPics().getValue();
        for (int i = 0; i < 15; i++) {
            File photo = File.createTempFile("pic", ".jpg");
            Files.write(photo.toPath(), new byte[]{1});
            pending.put(photo.getPath(), photo.getPath());
        }
        Method tick = StartActivity.class.getDeclaredMethod("uploadPendingPics");
        tick.setAccessible(true);
        // A fresh map the test owns is installed, so its size counts the uploads in flight.
        Hashtable<String, String> uploading = new Hashtable<>();
        field("uploadingPics").set(null, uploading);

        tick.invoke(activity);
        // Of the 15 pending photos, one tick starts 5.
        assertEquals(5, uploading.size());
        tick.invoke(activity);
        assertEquals(10, uploading.size());

        // Eight fake entries raise the in-flight count to 18. The next tick could start 5, but the
        // cap of 20 lets it start only 2.
        for (int i = 0; i < 8; i++) {
            uploading.put("/busy/" + i, "");
        }
        tick.invoke(activity);
        assertEquals(20, uploading.size());
        // Closing the server makes accept throw, which ends the loop in the accept thread.
        silent.close();
    }
}
