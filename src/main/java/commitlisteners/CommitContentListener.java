package commitlisteners;

import android.os.Bundle;

import compat.ValueHolder;

/**
 * Returns true when it handled the committed content.
 */
public interface CommitContentListener {
    boolean onCommitContent(ValueHolder inputContentInfo, int flags, Bundle opts);
}
