package v4;

import android.media.MediaPlayer;

import com.telrovan.nefes.activity.meditation_activity.MeditationActivity;
import com.telrovan.nefes.service.MeditationPlayerService;

import java.util.concurrent.TimeUnit;

import app.meditation.connection.MeditationStateUpdater;

/**
 * mode 1: the background player is ready. mode 0: the voice track is ready; it also reports the
 * voice track's progress and completion to the meditation screen.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public final int mode;
    public final MeditationPlayerService service;

    public PreparedListener(MeditationPlayerService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        if (mode == 1) {
            mediaPlayer.start();
            return;
        }
        float volume = service.soundEnabled ? 1 : 0;
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.start();
        MeditationActivity activity = (MeditationActivity) service.activity;
        // The seek bar shows the position as a percentage of the duration, read on the UI thread.
        service.progressFuture = service.scheduler.scheduleAtFixedRate(() -> activity.runOnUiThread(() -> {
            MediaPlayer player = service.mediaPlayer;
            if (player != null && player.getDuration() > 0) {
                activity.seekBar.setProgress(player.getCurrentPosition() * 100 / player.getDuration());
            }
        }), 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        MeditationActivity activity = (MeditationActivity) service.activity;
        activity.runOnUiThread(new MeditationStateUpdater(activity, 2));
    }
}
