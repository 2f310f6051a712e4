/*
 * Drives the app from its launcher activity through onboarding to the main screen and prints a
 * text dump of each screen it reaches. The screen helpers walk a window's decor view depth first,
 * in child order, and each printed line is one visible text, so other tests also search the dump
 * for a string.
 */
package com.telrovan.nefes;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.telrovan.nefes.activity.main_activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the app under Robolectric from the manifest's launcher
 * activity, with the sample data from stubs/, and prints where it lands and what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The texts that the activity's or dialog's screen shows, top to bottom. */
    public static String screen(Activity activity) {
        return screen(activity.getWindow());
    }

    public static String screen(Dialog dialog) {
        return screen(dialog.getWindow());
    }

    private static String screen(Window window) {
        StringBuilder text = new StringBuilder();
        collect(window.getDecorView(), text);
        return text.toString();
    }

    /**
     * A view that is not VISIBLE (INVISIBLE or GONE) is skipped with its whole subtree, so its
     * children never print even if they are VISIBLE themselves.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  | ").append(((TextView) view).getText()).append('\n');
        } else if (view.getId() == R.id.lock) {
            text.append("  | (locked)\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity splash = StartTest.launch();
        Activity onboarder = Device.launchNext(splash);
        System.out.println("Landed on " + onboarder.getClass().getSimpleName() + ":\n" + screen(onboarder));
        System.out.println("Pressing its button ...");
        onboarder.findViewById(R.id.onboarder_button).performClick();
        MainActivity main = Device.launchNext(onboarder);
        // The null check comes first so the cast cannot fail; waiting for at least one child means
        // the dump includes list rows rather than an empty list.
        Device.idleUntil(() -> main.findViewById(R.id.recycler_view) != null
                && ((ViewGroup) main.findViewById(R.id.recycler_view)).getChildCount() > 0);
        System.out.println("Landed on " + main.getClass().getSimpleName() + ":\n" + screen(main));
    }
}
