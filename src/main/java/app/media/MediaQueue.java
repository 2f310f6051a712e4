/*
 * Holds the pieces a media list works with: the list of items, a MediaSource, a CacheStore and a
 * ContentResolver.
 */
package app.media;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.List;

import shared.ModeHandler;
import storage.CacheStore;

public final class MediaQueue {
    public final MediaSource source;
    public final CacheStore store;
    public final ContentResolver contentResolver;
    public final List items;
    public MediaQueue(
            ArrayList items,
            MediaSource source,
            CacheStore store,
            ContentResolver contentResolver) {
        this.source = source;
        this.store = store;
        this.contentResolver = contentResolver;
        // The caller's list is stored as given, so later changes to it show through items.
        this.items = items;
    }
    static {
        // Runs once when the class loads; the ModeHandler it builds is not kept.
        new ModeHandler(1);
    }
}
