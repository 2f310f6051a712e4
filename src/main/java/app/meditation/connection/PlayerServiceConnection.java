/*
 * Links the player service to either MeditationActivity (mode 0) or MusicChangeActivity. For a
 * meditation screen, binding stores the service and gives it a back-reference to the activity and
 * its current meditation. It then marks the activity as bound; disconnection clears that flag. For
 * the music screen only the service reference is stored.
 */
package app.meditation.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.telrovan.nefes.activity.meditation_activity.MeditationActivity;
import com.telrovan.nefes.activity.meditation_music.MusicChangeActivity;

import v4.PlayerBinder;
import androidx.appcompat.app.AppCompatActivity;

public final class PlayerServiceConnection implements ServiceConnection {
    // 0: the target is a MeditationActivity, otherwise a MusicChangeActivity
    public final int mode;
    public final AppCompatActivity target;
    public PlayerServiceConnection(AppCompatActivity activityTarget, int mode) {
        this.mode = mode;
        target = activityTarget;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        switch (mode) {
            case 0: {
                Log.d("MeditationActivity", "Service connected");
                // The binder must be a PlayerBinder, which is the case when the service runs in
                // this process; any other binder throws ClassCastException.
                PlayerBinder playerBinder = (PlayerBinder) iBinder;
                ((MeditationActivity)target).playerService = playerBinder.service;
                ((MeditationActivity)target).playerService.activity = (MeditationActivity)target;
                ((MeditationActivity)target).playerService.currentMeditation = ((MeditationActivity)target).meditation;
                ((MeditationActivity)target).bound = true;
                return;
            }
            default: {
                PlayerBinder playerBinder = (PlayerBinder) iBinder;
                ((MusicChangeActivity)target).playerService = playerBinder.service;
                return;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        switch (mode) {
            case 0:
                ((MeditationActivity)target).bound = false;
                return;
            default:
                return;
        }
    }
}
