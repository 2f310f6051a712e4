/*
 * Robolectric tests of the meditation player screen and the player service bound to it. setUp
 * installs the device pieces and waits for a background sound URL. open builds MeditationActivity
 * for meditation 1 of package 1 and waits until it is bound, and play presses play and waits until
 * both players run. Moving the main looper's clock with idleFor steps through the audio length
 * that Device registered. That drives the seek bar, completion, the one-time reminder question and
 * the alarm it schedules. Other tests cover the offline warning, the mute toggles,
 * NotificationPublisher, leaving mid-play and player errors.
 */
package com.telrovan.nefes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.orhanobut.hawk.Hawk;
import com.telrovan.nefes.activity.main_activity.MainActivity;
import com.telrovan.nefes.activity.meditation_activity.MeditationActivity;
import com.telrovan.nefes.fragment.settings.NotificationPublisher;
import com.telrovan.nefes.manager.Managers;
import com.telrovan.nefes.manager.user_manager.interfaces.IUserManager;
import com.telrovan.nefes.service.MeditationPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The service returned by Device.setUp is the instance bound to every opened screen, so the
     * tests inspect its players directly.
     */
    private MeditationPlayerService service;
    private IUserManager user;

    @Before
    public void setUp() {
        service = Device.setUp();
        user = Managers.getInstance(RuntimeEnvironment.getApplication()).getUserManager();
        // open and play both depend on a selected background URL, which is loaded asynchronously
        // after setUp.
        Device.idleUntil(() -> !user.getSelectedBackgroundUrl().isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        // Drops the singletons so that completions and profile data from one test do not reach the
        // next.
        Device.reset();
    }

    /** Opens "Body Scan" of "Calm Start", bound to the player service. */
    public static ActivityController<MeditationActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeditationActivity.class)
                .putExtra("meditation_id", 1).putExtra("meditation_package_id", 1);
        ActivityController<MeditationActivity> controller = Robolectric.buildActivity(MeditationActivity.class, intent).setup();
        // bound is set from the service connection callback on the main looper, so the test waits
        // for it.
        Device.idleUntil(() -> controller.get().bound);
        return controller;
    }

    public static void play(MeditationActivity activity) {
        activity.findViewById(R.id.playButton).performClick();
        // Both the voice player and the background player must exist and be playing before a test
        // goes on.
        Device.idleUntil(() -> activity.playerService.mediaPlayer != null && activity.playerService.mediaPlayer.isPlaying()
                && activity.playerService.backgroundPlayer != null && activity.playerService.backgroundPlayer.isPlaying());
    }

    private static String text(MeditationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(MeditationActivity activity) {
        // The play button's state is read from the resource id its drawable was created from.
        return shadowOf(activity.playButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void screenShowsTheMeditationAndWarnsWithoutNetwork() {
        MeditationActivity activity = open().get();
        assertEquals("Body Scan", text(activity, R.id.name));
        assertEquals("Calm Start", text(activity, R.id.packageName));
        assertEquals("Rain", text(activity, R.id.music_name));
        assertFalse(Start.screen(activity).contains("No network connection"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the second screen, opened after this, show the warning; the
        // first screen was opened while connected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MeditationActivity offline = open().get();
        // The warning is not on screen right after setup; idling lets pending main-looper work add
        // it before the screen text is read.
        Device.idle();
        assertTrue(Start.screen(offline).contains("No network connection"));
    }

    @Test
    public void playPauseResumeAndToggles() {
        MeditationActivity activity = open().get();
        play(activity);
        // Identity shows that the screen drives the same MediaPlayer that the test holds through
        // the service.
        assertTrue(service.mediaPlayer == activity.playerService.mediaPlayer);
        assertEquals(R.drawable.ic_pause_128, icon(activity));
        // Half the 10000 ms length is 5000 ms, and the bar reaches at least 50 there, as it
        // reaches 100 at the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Device.AUDIO_MILLIS / 2));
        Device.idleUntil(() -> activity.seekBar.getProgress() >= 50);

        // A second click pauses both players and switches the icon to the stop drawable.
        activity.playButton.performClick();
        Device.idle();
        assertFalse(service.mediaPlayer.isPlaying());
        assertFalse(service.backgroundPlayer.isPlaying());
        assertEquals(R.drawable.ic_stop_128, icon(activity));
        activity.playButton.performClick();
        Device.idle();
        assertTrue(service.mediaPlayer.isPlaying());
        assertTrue(service.backgroundPlayer.isPlaying());

        activity.speakButton.performClick();
        assertEquals(0f, shadowOf(service.mediaPlayer).getLeftVolume(), 0f);
        activity.speakButton.performClick();
        // The voice toggle switches between 0 and full volume 1.
        assertEquals(1f, shadowOf(service.mediaPlayer).getLeftVolume(), 0f);
        activity.musicButton.performClick();
        assertEquals(0f, shadowOf(service.backgroundPlayer).getLeftVolume(), 0f);
        activity.musicButton.performClick();
        // The music toggle restores the background to 0.5, not 1, so the two volumes are not
        // symmetric.
        assertEquals(0.5f, shadowOf(service.backgroundPlayer).getLeftVolume(), 0f);

        // Muted while paused: resuming keeps both silent.
        activity.playButton.performClick();
        Device.idle();
        activity.speakButton.performClick();
        activity.musicButton.performClick();
        activity.playButton.performClick();
        Device.idle();
        // Resuming starts the voice again but keeps both volumes at 0, because the mutes set while
        // paused are kept.
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(0f, shadowOf(service.mediaPlayer).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(service.backgroundPlayer).getLeftVolume(), 0f);
    }

    private static AlertDialog complete(MeditationActivity activity) {
        play(activity);
        // 10000 + 1000 = 11000 ms of clock time passes the track's end, so completion fires; the
        // idle that follows runs its posted work, and the latest dialog is then the reminder
        // question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Device.AUDIO_MILLIS + 1000));
        Device.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void completionIsRecordedAndTheReminderIsScheduled() {
        MeditationActivity activity = open().get();
        AlertDialog question = complete(activity);
        // At completion the bar sits at 100 and the icon falls back to stop.
        assertEquals(100, activity.seekBar.getProgress());
        assertEquals(R.drawable.ic_stop_128, icon(activity));
        Device.idleUntil(() -> user.isMeditationCompleted(1));
        // Recording the completion is asynchronous, hence the wait; the Hawk flag shows that the
        // question has been asked.
        assertTrue(Hawk.get("reminder_question", false));

        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertFalse(question.isShowing());
        assertNotNull(Hawk.get("reminder_time"));
        // Accepting stores a reminder time and a text that starts with "Daily reminder (".
        assertTrue(((String) Hawk.get("reminder_text")).startsWith("Daily reminder ("));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm repeats once a day and targets NotificationPublisher.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(NotificationPublisher.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // Asked once only.
        AlertDialog again = complete(open().get());
        // A second completion on a new screen shows no new dialog: the latest dialog is still the
        // first question object.
        assertTrue(again == question);
    }

    @Test
    public void decliningTheReminderOnlyCloses() {
        MeditationActivity activity = open().get();
        AlertDialog question = complete(activity);
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertFalse(question.isShowing());
        // Declining stores no time and schedules no alarm, and the screen stays open.
        assertNull(Hawk.get("reminder_time"));
        assertNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertFalse(activity.isFinishing());

        // Playing again after completion moves the seek bar again.
        activity.playButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Device.AUDIO_MILLIS / 2));
        // After completion, play starts over, so 5000 ms later the bar reads below 100.
        Device.idleUntil(() -> activity.seekBar.getProgress() < 100);
    }

    @Test
    public void notificationPublisherNotifiesAndReschedulesOnBoot() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        new NotificationPublisher().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        // On boot with no stored reminder_time, nothing is scheduled.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        Hawk.put("reminder_time", Calendar.getInstance());
        new NotificationPublisher().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        // Once a time is stored, the same boot intent schedules the daily repeating alarm.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

        // An intent aimed at the publisher class posts notification 999, whose tap opens
        // MainActivity.
        new NotificationPublisher().onReceive(app, new Intent(app, NotificationPublisher.class));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void leavingWhilePlayingAsksFirst() {
        ActivityController<MeditationActivity> controller = open();
        MeditationActivity activity = controller.get();
        activity.findViewById(R.id.back_btn).performClick();
        // When nothing is playing, back closes the screen at once.
        assertTrue(activity.isFinishing());

        MeditationActivity playing = open().get();
        play(playing);
        playing.onBackPressed();
        // While playing, back only asks; the positive answer then finishes the screen.
        assertFalse(playing.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(playing.isFinishing());

        // After both screens are done, the service's voice player is null and the first screen's
        // connection is among the unbound ones.
        controller.destroy();
        assertNull(service.mediaPlayer);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(activity.serviceConnection));
    }

    @Test
    public void playerErrorIsShown() {
        MeditationActivity activity = open().get();
        play(activity);
        // Calling onError directly, with what 1 and extra 0, stands for a playback failure; the
        // screen reacts with a "MediaPlayer Error" toast.
        service.onError(service.mediaPlayer, 1, 0);
        Device.idle();
        assertEquals("MediaPlayer Error", ShadowToast.getTextOfLatestToast());
    }
}
