// Stand-in for Firebase Realtime Database (not served here): a writable location.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    private static final String KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastKeyValue;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    /**
     * A child with a new unique key. Keys sort (as strings) in creation order: they encode the
     * time in milliseconds times 4096 plus a counter, in a fixed width over an ASCII-ordered alphabet.
     */
    public DatabaseReference push() {
        long value;
        synchronized (DatabaseReference.class) {
            value = Math.max(System.currentTimeMillis() << 12, lastKeyValue + 1);
            lastKeyValue = value;
        }
        char[] key = new char[11];
        for (int i = key.length - 1; i >= 0; i--) {
            key[i] = KEY_CHARS.charAt((int) (value & 63));
            value >>>= 6;
        }
        return new DatabaseReference(database, FirebaseDatabase.Json.child(path, new String(key)));
    }

    /** Replaces the value here (null removes it). The write is done by the time this returns. */
    public Task<Void> setValue(Object value) {
        database.write(path, value == null ? null : FirebaseDatabase.GSON.toJsonTree(value));
        return Tasks.forResult(null);
    }
}
