/*
 * Prints the app's first screen as text. After launch it writes the activity title and the top
 * fragment's class name, then print walks the fragment's views depth first. Any view that is not
 * VISIBLE is skipped together with its children. Each TextView's text is printed, in brackets when
 * the view is clickable, so buttons stand out from labels.
 */
package com.bravano.vvportal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches StartActivity under Robolectric and prints the texts its
 * first screen shows (`mvn -q test -Dtest=AppStart`).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        launch();
        System.out.println("== " + activity.getTitle() + " : " + top().getClass().getSimpleName() + " ==");
        print(top().requireView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println((view.isClickable() ? "[" : "") + ((TextView) view).getText() + (view.isClickable() ? "]" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
