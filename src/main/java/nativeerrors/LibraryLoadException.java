package nativeerrors;

/**
 * A native library could not be loaded; the cause is the link error.
 */
public final class LibraryLoadException extends Exception {
    public LibraryLoadException(Throwable cause) {
        super(cause);
    }
}
