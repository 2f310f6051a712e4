/*
 * Success callback for the voice track's download URL. It creates a new MediaPlayer on the
 * service, points it at the URL and prepares it asynchronously, and the prepared listener starts
 * playback. If any step fails, the error message is shown as a toast on the meditation screen.
 */
package v4;

import android.media.MediaPlayer;
import android.net.Uri;

import androidx.appcompat.widget.ToastRunnable;

import com.google.android.gms.tasks.OnSuccessListener;
import com.telrovan.nefes.activity.meditation_activity.MeditationActivity;
import com.telrovan.nefes.service.MeditationPlayerService;

/**
 * Prepares the voice track once its download URL is known. Preparation ends in PreparedListener
 * mode 0.
 */
public final class AudioDownloadUrlListener implements OnSuccessListener<Uri> {
    public final MeditationPlayerService service;

    public AudioDownloadUrlListener(MeditationPlayerService service) {
        this.service = service;
    }

    @Override
    public final void onSuccess(Uri uri) {
        try {
            service.mediaPlayer = new MediaPlayer();
            service.mediaPlayer.setDataSource(uri.toString());
            service.mediaPlayer.setOnErrorListener(service);
            // The listeners are attached before prepareAsync, so that neither the prepared event
            // nor an error event can be missed.
            service.mediaPlayer.setOnPreparedListener(new PreparedListener(service, 0));
            service.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // service.activity must be a MeditationActivity. runOnUiThread runs the toast at once
            // on the UI thread, or posts it there from any other thread.
            MeditationActivity meditationActivity = (MeditationActivity) service.activity;
            meditationActivity.runOnUiThread(new ToastRunnable(11, meditationActivity, e.getMessage()));
        }
    }
}
