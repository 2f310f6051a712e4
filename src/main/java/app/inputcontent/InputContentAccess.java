package app.inputcontent;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Read access to committed rich content, whatever holds it.
 */
public interface InputContentAccess {
    Uri getContentUri();

    ClipDescription getDescription();

    void requestPermission();

    Uri getLinkUri();

    Object unwrap();
}
