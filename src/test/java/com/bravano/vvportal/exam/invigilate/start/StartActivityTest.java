/*
 * Checks the entry screen's buttons and back-press handling, and that after recreation only the
 * new activity answers a broadcast.
 */
package com.bravano.vvportal.exam.invigilate.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.AppTestBase;
import com.bravano.vvportal.exam.invigilate.start.entry.EntryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.touchv.xianshangkao.R;
import common.BroadcastHelper;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTestBase {

    @Test
    public void startShowsEntryScreenAndBackTwiceExits() {
        launch();
        assertTrue(top() instanceof EntryFragment);
        View entry = top().requireView();
        int[] buttons = {R.id.fr_exam_invigilate_entry_bt_start, R.id.fr_exam_invigilate_entry_bt_simulate,
                R.id.fr_exam_invigilate_entry_bt_comment, R.id.fr_exam_invigilate_entry_bt_setting};
        String[] labels = {"开始考试", "试考", "考试说明", "设置"};
        // Each of the four buttons must be visible and carry its label, in the order of the
        // arrays.
        for (int i = 0; i < buttons.length; i++) {
            TextView button = entry.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(labels[i], button.getText().toString());
        }

        // The first back press only shows a toast; the activity keeps running on the entry screen.
        activity.onBackPressed();
        idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(top() instanceof EntryFragment);

        // The second back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedActivityAloneAnswersBroadcasts() {
        launch();
        StartActivity old = activity;
        controller.recreate();
        activity = controller.get();
        // Both instances are set to landscape, so a switch back to portrait shows which one
        // handled the finish broadcast.
        old.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        BroadcastHelper.sendBroadcast(new Intent("exam_invigilate_do_finish"));
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Only the new instance turned portrait; the old one kept landscape, so it did not answer.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, old.getRequestedOrientation());
    }
}
