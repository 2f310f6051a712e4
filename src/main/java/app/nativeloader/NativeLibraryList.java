/*
 * Raw list naming the native libraries to load, holding only "conceal".
 */
package app.nativeloader;

import java.util.ArrayList;

public final class NativeLibraryList extends ArrayList {
    public NativeLibraryList() {
        add("conceal");
    }
}
