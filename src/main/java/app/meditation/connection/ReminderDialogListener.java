/*
 * Handles a click on the reminder dialog, with behaviour chosen by mode. Mode 0 stores a reminder
 * time one day ahead and a label such as "(14:05)" in Hawk. It then schedules a daily repeating
 * broadcast to NotificationPublisher.
 */
package app.meditation.connection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telrovan.nefes.R;
import com.telrovan.nefes.activity.meditation_activity.MeditationActivity;
import com.telrovan.nefes.fragment.settings.NotificationPublisher;
import com.orhanobut.hawk.Hawk;

import java.util.Calendar;
import java.util.Locale;

public final class ReminderDialogListener implements DialogInterface.OnClickListener {
    // 0: schedule the daily reminder, 1: only dismiss, otherwise finish the activity
    public final int mode;
    public final MeditationActivity activity;

    public ReminderDialogListener(MeditationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int buttonIndex) {
        switch (mode) {
            // Arrow cases do not fall through, so each mode runs exactly one branch.
            case 1 -> dialog.dismiss();
            case 0 -> {
                dialog.dismiss();
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                // Adding one day keeps the current clock time, so tapping at 14:05 sets the first
                // reminder for 14:05 the next day.
                cal.setTimeInMillis(
                        System.currentTimeMillis() +
                                AlarmManager.INTERVAL_DAY
                );
                Hawk.put("reminder_time", cal);
                String reminderText = String.format(
                        "%02d:%02d",
                        cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE)
                );
                Intent recurringIntent = new Intent(activity, NotificationPublisher.class);
                Hawk.put("reminder_text", activity.getString(R.string.settings_reminder) + " (" + reminderText + ")");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so scheduling
                // again replaces the earlier alarm rather than adding another.
                PendingIntent recurringPendingIntent = PendingIntent.getBroadcast(
                        activity,
                        0,
                        recurringIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
                AlarmManager alarmManager =
                        (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                // Inexact repeating lets the system shift delivery to batch alarms; RTC_WAKEUP
                // wakes the device at that wall-clock time.
                alarmManager.setInexactRepeating(
                        AlarmManager.RTC_WAKEUP,
                        cal.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY,
                        recurringPendingIntent
                );
            }
            default -> activity.finish();
        }
    }
}
