/*
 * A Runnable that moves the meditation screen to the started, paused or completed state chosen by
 * mode. It changes the play button icon and the activity's shouldPlay flag. On completion it also
 * fills the seek bar, posts a CompletionRecorder to the UI thread, and may show a one-time
 * reminder prompt whose buttons are ReminderDialogListener instances.
 */
package app.meditation.connection;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.datepicker.CompletionRecorder;
import com.telrovan.nefes.R;
import com.telrovan.nefes.activity.meditation_activity.MeditationActivity;
import com.orhanobut.hawk.Hawk;

public final class MeditationStateUpdater implements Runnable {
    // 0: started, 1: paused, otherwise completed
    public final int mode;
    public final MeditationActivity activity;
    public MeditationStateUpdater(MeditationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // shouldPlay is false only after a start; pause and completion both set it back to true.
        switch (mode) {
            case 0: {
                Log.d("MeditationActivity", "onMeditationStarted");
                activity.playButton.setImageResource(R.drawable.ic_pause_128);
                activity.shouldPlay = false;
                return;
            }
            case 1: {
                Log.d("MeditationActivity", "onMeditationPaused");
                activity.playButton.setImageResource(R.drawable.ic_stop_128);
                activity.shouldPlay = true;
                return;
            }
            default: {
                Log.d("MeditationActivity", "onMeditationCompleted");
                activity.playButton.setImageResource(R.drawable.ic_stop_128);
                // Progress 100 fills the bar, assuming the default maximum of 100.
                activity.seekBar.setProgress(100);
                // playerService.activity is set to this same activity by PlayerServiceConnection
                // when it binds, so the service must already be connected here.
                Activity serviceActivity = (MeditationActivity) activity.playerService.activity;
                serviceActivity.runOnUiThread(new CompletionRecorder(serviceActivity, 0, 1));
                activity.shouldPlay = true;
                // The flag is written before the dialog is shown, so the prompt appears at most
                // once even if the app closes before a button is pressed.
                if (!Hawk.get("reminder_question", false)) {
                    Hawk.put("reminder_question", true);
                    AlertDialog reminderDialog = new AlertDialog.Builder(activity).create();
                    reminderDialog.setTitle(activity.getString(R.string.settings_reminder_alert_title));
                    // Without cancel, the user must pick one of the two buttons.
                    reminderDialog.setCancelable(false);
                    String message = activity.getString(R.string.reminder_question);
                    reminderDialog.setMessage(message);
                    // Choosing the positive button schedules the reminder.
                    reminderDialog.setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            activity.getString(R.string.yes),
                            new ReminderDialogListener(activity, 0)
                    );
                    // Choosing the negative button only dismisses.
                    reminderDialog.setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            activity.getString(R.string.no),
                            new ReminderDialogListener(activity, 1)
                    );
                    reminderDialog.show();
                }
                return;
            }
        }
    }
}
