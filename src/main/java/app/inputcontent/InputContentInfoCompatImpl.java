/*
 * Implements InputContentAccess by delegating every call to a platform InputContentInfo. That
 * object is either given ready-made or built from a content URI, description and optional link
 * URI. unwrap hands the same platform object back to callers that need the framework type.
 */
package app.inputcontent;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class InputContentInfoCompatImpl implements InputContentAccess {

    @NonNull
    public final InputContentInfo mObject;

    /**
     * The argument is typed Object but is cast at once, so anything other than an InputContentInfo
     * throws ClassCastException here.
     */
    public InputContentInfoCompatImpl(@NonNull Object inputContentInfo) {
        mObject = (InputContentInfo) inputContentInfo;
    }

    public InputContentInfoCompatImpl(@NonNull Uri contentUri,
                                      @NonNull ClipDescription description, @Nullable Uri linkUri) {
        mObject = new InputContentInfo(contentUri, description, linkUri);
    }

    @NonNull
    @Override
    public final Uri getContentUri() {
        return mObject.getContentUri();
    }

    @NonNull
    @Override
    public final ClipDescription getDescription() {
        return mObject.getDescription();
    }

    @Override
    public final void requestPermission() {
        // Asks the platform to grant this app temporary read access to the content URI; call it
        // before opening that URI.
        mObject.requestPermission();
    }

    @Nullable
    @Override
    public final Uri getLinkUri() {
        return mObject.getLinkUri();
    }

    @Override
    public final @NonNull Object unwrap() {
        // Returns the held instance itself, not a copy.
        return mObject;
    }

}
