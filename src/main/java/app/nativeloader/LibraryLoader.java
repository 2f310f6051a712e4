/*
 * Has one method, ensureLoaded, which reports a failed load by throwing LibraryLoadException.
 */
package app.nativeloader;

import nativeerrors.LibraryLoadException;

public interface LibraryLoader {
    void ensureLoaded() throws LibraryLoadException;
}
