/*
 * Handles two kinds of broadcast. After device boot it rebuilds the daily reminder alarm from the
 * Calendar stored in Hawk under reminder_time. Any other intent posts a reminder notification that
 * opens MainActivity. The alarm's intent targets this same class, so each daily firing lands in
 * the notification branch.
 */
package com.telrovan.nefes.fragment.settings;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrovan.nefes.R;
import com.telrovan.nefes.activity.main_activity.MainActivity;
import com.orhanobut.hawk.Hawk;

import java.util.Calendar;

public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // The null checks keep an intent without an action out of the boot branch; such an intent
        // falls through and posts the notification.
        if(intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            // Set the alarm here.
            Calendar reminderTime = Hawk.get("reminder_time");
            // Without a saved reminder time, nothing is scheduled after boot.
            if(reminderTime != null){
                Intent notificationIntent = new Intent(context, NotificationPublisher.class);
                PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // A daily repeat, as the reminder was set. Inexact delivery lets the system shift it, and
                // a stored time already in the past fires right away.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, reminderTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);
            }
        }else {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intentForActivity = new Intent(context, MainActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity and removes activities above
            // it, instead of stacking a new copy.
            intentForActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentForActivity, PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder mBuilder = new Notification.Builder(context);
            mBuilder.setContentTitle(context.getString(R.string.settings_schedule));
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setAutoCancel(true);
            // The fixed id 999 makes each reminder replace the one before it. Auto-cancel removes
            // the notification once it is tapped.
            mNotificationManager.notify(999, mBuilder.build());
        }
    }
}
