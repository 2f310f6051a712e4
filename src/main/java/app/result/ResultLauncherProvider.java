/*
 * Interface for objects that supply a raw-typed ActivityResultLauncher.
 */
package app.result;

import androidx.activity.result.ActivityResultLauncher;

public interface ResultLauncherProvider {
    public ActivityResultLauncher getLauncher();
}
