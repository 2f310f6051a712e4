package app.result;

import androidx.activity.result.g_2;

/**
 * A single accessor, so callers can get the launcher without knowing the host.
 */
public interface ResultLauncherProvider {
    public g_2 getLauncher();
}
