/*
 * Hands committed rich content, such as images from a keyboard, to a listener before the wrapped
 * connection gets it. On API 25 and above, a non-null platform InputContentInfo is wrapped in
 * InputContentInfoCompatImpl inside a ValueHolder. Otherwise the listener receives null.
 */
package app.inputcontent;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import commitlisteners.CommitContentListener;
import compat.ValueHolder;

public final class InputContentCommitWrapper extends InputConnectionWrapper {
    public final CommitContentListener callback;
    public InputContentCommitWrapper(
            InputConnection parentConnection,
            CommitContentListener callback
    ) {
        // Passing false makes the wrapper immutable, so setTarget cannot later swap the parent
        // connection.
        super(parentConnection,false);
        this.callback = callback;
    }
    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        ValueHolder compatResult = inputContentInfo != null && Build.VERSION.SDK_INT >= 25
                ? new ValueHolder(new InputContentInfoCompatImpl(inputContentInfo), 14)
                : null;
        // The listener runs first; because of short-circuit evaluation, the parent's commitContent
        // runs only when the listener returns false.
        return callback.onCommitContent(compatResult, flags, opts) || super.commitContent(inputContentInfo, flags, opts);
    }
}
