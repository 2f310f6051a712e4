package androidx.appcompat.widget;

import android.app.Activity;
import android.widget.Toast;

/**
 * Runnable that shows a message to the user on the given activity.
 */
public final class ToastRunnable implements Runnable {
    public final Activity activity;
    public final String message;

    public ToastRunnable(int mode, Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
