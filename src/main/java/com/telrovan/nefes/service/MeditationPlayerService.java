/*
 * Bound Android service that owns the meditation's MediaPlayer and a looping background-sound
 * player, and exposes them to clients through the binder returned from onBind. playBackgroundSound
 * reads the selected URL from the user manager and starts asynchronous preparation, and
 * stopPlayback tears down both players and cancels the progress task. Playback errors are shown as
 * toasts on the UI thread of the activity held in the activity field, which must be a
 * MeditationActivity. State is shared through public fields, so callers read and replace the
 * players and flags directly.
 */
package com.telrovan.nefes.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.widget.ToastRunnable;

import com.telrovan.nefes.activity.meditation_activity.MeditationActivity;
import com.telrovan.nefes.manager.Managers;
import com.telrovan.nefes.manager.user_manager.interfaces.IUserManager;
import com.telrovan.nefes.model.Meditation;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import v4.ActivityHolder;
import v4.PlayerBinder;
import v4.PreparedListener;

public class MeditationPlayerService extends Service implements MediaPlayer.OnErrorListener {

    public MediaPlayer mediaPlayer;
    public MediaPlayer backgroundPlayer;
    public Meditation currentMeditation;

    /**
     * Single worker thread, used only for the periodic task held in progressFuture. It is shut
     * down with the service.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Periodic task on scheduler; stopPlayback cancels it with interruption, and it may be null if
     * none was ever scheduled.
     */
    public ScheduledFuture progressFuture;
    /**
     * Cast to MeditationActivity in both error paths, so it must be set to one before any error
     * can be reported.
     */
    public ActivityHolder activity;
    public final PlayerBinder binder = new PlayerBinder(this);
    /**
     * Read only when a background player is created, so a change here does not alter the volume of
     * a player that is already running.
     */
    public boolean backgroundSoundEnabled = true;
    public boolean soundEnabled = true;

    public final void stopPlayback() {
        // Stop is called only while playing; reset and release follow, and clearing the field
        // makes a second call skip this block.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                Log.d("MeditationPlayerService", "Stopping mediaPlayer");
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        releaseBackgroundPlayer();

        if (progressFuture != null) {
            progressFuture.cancel(true);
        }
    }

    public final void playBackgroundSound() {
        Managers m = Managers.getInstance(this);
        IUserManager userManager = m.getUserManager();
        String bgSoundUrl = userManager.getSelectedBackgroundUrl();

        // A null or empty URL creates no player and leaves backgroundPlayer unchanged.
        if (!TextUtils.isEmpty(bgSoundUrl)) {
            try {
                Log.d("MeditationPlayerService", "Playing bg sound");
                backgroundPlayer = new MediaPlayer();
                backgroundPlayer.setDataSource(bgSoundUrl);
                // Preparation completes asynchronously and is reported to this listener; nothing
                // in this method starts playback itself.
                backgroundPlayer.setOnPreparedListener(new PreparedListener(this, 1));
                // When disabled, the player is still prepared and looped, but at zero volume on
                // both channels.
                if (backgroundSoundEnabled) {
                    backgroundPlayer.setVolume(0.5f, 0.5f);
                } else {
                    backgroundPlayer.setVolume(0f, 0f);
                }
                backgroundPlayer.setLooping(true);
                backgroundPlayer.prepareAsync();
            } catch (Exception e) {
                String message = e.getMessage();
                MeditationActivity meditationActivity = (MeditationActivity) activity;
                // report the error message on the activity's UI thread
                meditationActivity.runOnUiThread(new ToastRunnable(11, meditationActivity, message));
                e.printStackTrace();
            }
        }
    }

    public final void releaseBackgroundPlayer() {
        if (backgroundPlayer != null) {
            if (backgroundPlayer.isPlaying()) {
                backgroundPlayer.stop();
            }
            backgroundPlayer.reset();
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Interrupts the scheduler's worker thread and drops any queued runs of the progress task.
        scheduler.shutdownNow();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Log.d("Service", "onBind");

        // Every bind receives the same PlayerBinder instance, which was created with this service.
        return this.binder;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        MeditationActivity meditationActivity = (MeditationActivity) activity;
        meditationActivity.runOnUiThread(new ToastRunnable(11, meditationActivity, "MediaPlayer Error"));
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call its
        // completion listener if one is set.
        return false;
    }
}
