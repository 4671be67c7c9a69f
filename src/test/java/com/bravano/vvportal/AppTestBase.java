/*
 * Gives Robolectric tests a started StartActivity and helpers to drive it. Before each test the
 * LocalBroadcastManager singleton and the back-press time are reset; after it, the activity is
 * paused, stopped and destroyed. Posted main-looper work runs only when idle is called, so click,
 * scan and await all idle the looper. await also sleeps between polls so background threads can
 * deliver their results.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.exam.invigilate.start.StartActivity;
import com.bravano.vvportal.exam.invigilate.util.ExamInvigilateQRCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Starts StartActivity as the app does, and clears the singletons that outlive one test.
 */
public abstract class AppTestBase {

    protected ActivityController<StartActivity> controller;
    protected StartActivity activity;

    @Before
    public void resetSingletons() throws Exception {
        // Clearing the private mInstance field makes LocalBroadcastManager build a fresh instance,
        // so receivers registered in an earlier test do not get this test's broadcasts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A static field, so without this reset it would carry over from the previous test.
        BaseActivity.lastBackPressTime = 0;
    }

    protected StartActivity launch() {
        // setup runs create, start, postCreate, resume and visible, so the first fragment is in
        // place when launch returns.
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; network replies arrive on other threads. */
    protected static void await(BooleanSupplier condition) {
        // Fails with an AssertionError after 20 seconds rather than hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the exam server stand-in that the test command starts. */
    protected static void awaitServer() {
        await(() -> {
            try (Socket ignored = new Socket("127.0.0.1", 8765)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    protected void click(int viewId) {
        top().requireView().findViewById(viewId).performClick();
        idle();
    }

    /** With the camera allowed, a click that scans opens the scanner, which returns the link. */
    protected void scan(int scanButtonId, String link) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(scanButtonId);
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExamInvigilateQRCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        // The same launch is also recorded as a plain started activity, and taking it here keeps
        // later checks of that list from seeing it.
        shadowOf(activity).getNextStartedActivity();
        // Sends the scan back to the activity with result code 2 and the link in the "data" extra.
        shadowOf(activity).receiveResult(started.intent, 2, new Intent().putExtra("data", link));
        idle();
    }

    protected Fragment top() {
        // Whatever fragment currently fills the activity's container, so the result changes as
        // screens are replaced.
        return activity.getSupportFragmentManager().findFragmentById(activity.getContainerId());
    }
}
