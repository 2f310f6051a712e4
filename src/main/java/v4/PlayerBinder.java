package v4;

import android.os.Binder;

import com.telrovan.nefes.service.MeditationPlayerService;

/**
 * Local binder that hands the bound service itself to its clients.
 */
public final class PlayerBinder extends Binder {
    public final MeditationPlayerService service;

    public PlayerBinder(MeditationPlayerService service) {
        this.service = service;
    }
}
