package com.bravano.vvportal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.exam.invigilate.start.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Starts StartActivity as the app does, and clears the singletons that outlive one test.
 */
public abstract class AppTestBase {

    protected ActivityController<StartActivity> controller;
    protected StartActivity activity;

    @Before
    public void resetSingletons() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        BaseActivity.lastBackPressTime = 0;
    }

    protected StartActivity launch() {
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(activity.getContainerId());
    }
}
