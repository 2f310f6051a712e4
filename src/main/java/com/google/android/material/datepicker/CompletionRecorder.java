/*
 * Runnable that reports the meditation screen's current meditation as completed to that screen's
 * user manager. The activity must be a MeditationActivity, or run throws ClassCastException. Both
 * int arguments are ignored.
 */
package com.google.android.material.datepicker;

import android.app.Activity;

import com.telrovan.nefes.activity.meditation_activity.MeditationActivity;

/**
 * Runnable posted when a meditation completes: records the completion for the user.
 */
public final class CompletionRecorder implements Runnable {
    public final Activity activity;

    public CompletionRecorder(Activity activity, int first, int second) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MeditationActivity meditationActivity = (MeditationActivity) activity;
        meditationActivity.userManager.meditationCompleted(meditationActivity.meditation);
    }
}
