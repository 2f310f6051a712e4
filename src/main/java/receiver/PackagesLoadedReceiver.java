package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrovan.nefes.activity.meditation_music.MusicChangeActivity;
import com.telrovan.nefes.service.MeditationPlayerService;

import app.home.HomeFragment;

/**
 * One receiver for two screens, chosen by mode. Each branch casts target to its own type.
 */
public final class PackagesLoadedReceiver extends BroadcastReceiver {
    // 2: the target is a MusicChangeActivity (music_downloaded), otherwise a HomeFragment
    // (PACKAGES_LOADED)
    public final int mode;
    public final Object target;

    public PackagesLoadedReceiver(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 2: {
                // The new sound starts only while a meditation plays.
                MeditationPlayerService service = ((MusicChangeActivity) target).playerService;
                if (service != null && service.mediaPlayer != null && service.mediaPlayer.isPlaying()) {
                    service.playBackgroundSound();
                }
                return;
            }
            default:
                ((HomeFragment) target).loadPackages();
        }
    }
}
