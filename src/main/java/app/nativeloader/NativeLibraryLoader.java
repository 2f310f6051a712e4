/*
 * Loads the native libraries in LIBRARIES once, caching the outcome. ensureLoaded throws with the
 * stored error when loading failed.
 */
package app.nativeloader;

import nativeerrors.LibraryLoadException;

public final class NativeLibraryLoader implements LibraryLoader {
    public static final NativeLibraryList LIBRARIES = new NativeLibraryList();
    public boolean needsLoad = true;
    public boolean loaded = false;
    public volatile UnsatisfiedLinkError loadError = null;

    @Override public final synchronized void ensureLoaded() throws LibraryLoadException {
        if (!loadLibraries()) {
            throw new LibraryLoadException(loadError);
        }
    }

    public final synchronized boolean loadLibraries() {
        // The first attempt settles the result; a failure is never retried, so later calls return
        // false at once.
        if (!needsLoad) return loaded;
        try {
            // Loads in list order; the first UnsatisfiedLinkError stops the loop.
            for (Object library : LIBRARIES) {
                System.loadLibrary((String) library);
            }
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loadError = e;
            loaded = false;
        }
        needsLoad = false;
        return loaded;
    }
}
