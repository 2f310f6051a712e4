package v4;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs a failed download URL request. Playback does not start.
 */
public final class AudioDownloadFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception e) {
        Log.w("MeditationPlayerService", "Audio download URL failed", e);
    }
}
