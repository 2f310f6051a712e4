// Stand-in for Firebase Realtime Database (not served here): an in-memory JSON tree seeded from
// the file named by system property "nefes.database" (default stubs/sample/database.json,
// relative to the working directory). Nothing is written back to the file.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ExclusionStrategy;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    /** Turns JSON into model objects and back. Fields of android.* types (e.g. Bitmap) are skipped. */
    static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return isAndroidType(f.getDeclaredClass());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return isAndroidType(clazz);
        }

        private boolean isAndroidType(Class<?> c) {
            return c != null && c.getName().startsWith("android.");
        }
    }).create();

    private static FirebaseDatabase instance;

    /** The whole database; null when empty. Only ever read through copies. */
    private JsonElement root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
        File file = new File(System.getProperty("nefes.database", "stubs/sample/database.json"));
        if (!file.isFile()) {
            System.err.println("FirebaseDatabase stand-in: no file " + file.getAbsolutePath() + ", starting empty");
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            root = Json.copy(new JsonParser().parse(reader));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file.getAbsolutePath(), e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        // Empty segments are only dropped here; the real database throws a DatabaseException for
        // paths containing '.', '#', '$', '[' or ']', which this stub never checks.
        return new DatabaseReference(this, Json.normalize(path));
    }

    // ---- used by Query / DatabaseReference ----

    /** A copy of the value at path, or null when nothing is there. */
    synchronized JsonElement read(String path) {
        return Json.copy(Json.find(root, path));
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration, read(path));
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        registrations.removeIf(r -> r.path.equals(path) && r.listener == listener);
    }

    private synchronized boolean isRegistered(Registration registration) {
        return registrations.contains(registration);
    }

    /** Replaces the value at path (null removes it) and notifies listeners whose value changed. */
    synchronized void write(String path, JsonElement value) {
        List<Registration> related = new ArrayList<>();
        List<JsonElement> before = new ArrayList<>();
        for (Registration r : registrations) {
            if (Json.related(r.path, path)) {
                related.add(r);
                before.add(read(r.path));
            }
        }
        root = Json.put(root, Json.segments(path), 0, Json.copy(value));
        for (int i = 0; i < related.size(); i++) {
            JsonElement after = read(related.get(i).path);
            JsonElement old = before.get(i);
            boolean changed = old == null ? after != null : !old.equals(after);
            if (changed) {
                deliver(related.get(i), after);
            }
        }
    }

    /** Posts the value to the main thread; a listener removed before then gets nothing. */
    private void deliver(final Registration registration, JsonElement value) {
        final DataSnapshot snapshot = new DataSnapshot(value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isRegistered(registration)) {
                    registration.listener.onDataChange(snapshot);
                }
            }
        });
    }

    private static final class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    /** Path and tree helpers. Paths are "a/b/c" with no leading or trailing slash; "" is the root. */
    static final class Json {
        private Json() {
        }

        static String normalize(String path) {
            StringBuilder sb = new StringBuilder();
            for (String s : path == null ? new String[0] : path.split("/")) {
                if (!s.isEmpty()) {
                    if (sb.length() > 0) sb.append('/');
                    sb.append(s);
                }
            }
            return sb.toString();
        }

        static String[] segments(String path) {
            return path.isEmpty() ? new String[0] : path.split("/");
        }

        static String child(String path, String key) {
            return path.isEmpty() ? key : path + "/" + key;
        }

        /** True when one path is the other or lies below it. */
        static boolean related(String a, String b) {
            return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
        }

        static int index(String key) {
            if (key.isEmpty() || key.length() > 9) return -1;
            for (int i = 0; i < key.length(); i++) {
                if (!Character.isDigit(key.charAt(i))) return -1;
            }
            if (key.length() > 1 && key.charAt(0) == '0') return -1;
            return Integer.parseInt(key);
        }

        static JsonElement get(JsonElement node, String key) {
            JsonElement child = null;
            if (node instanceof JsonObject) {
                child = ((JsonObject) node).get(key);
            } else if (node instanceof JsonArray) {
                int i = index(key);
                JsonArray array = (JsonArray) node;
                child = i >= 0 && i < array.size() ? array.get(i) : null;
            }
            return child == null || child.isJsonNull() ? null : child;
        }

        static JsonElement find(JsonElement node, String path) {
            for (String key : segments(path)) {
                node = get(node, key);
                if (node == null) return null;
            }
            return node;
        }

        /** Returns node with value placed at segs[from..]; null when the result is empty. Changes node in place. */
        static JsonElement put(JsonElement node, String[] segs, int from, JsonElement value) {
            if (from == segs.length) {
                return value;
            }
            String key = segs[from];
            if (!(node instanceof JsonObject) && !(node instanceof JsonArray)) {
                node = new JsonObject();
            }
            JsonElement child = put(get(node, key), segs, from + 1, value);
            if (node instanceof JsonArray) {
                JsonArray array = (JsonArray) node;
                int i = index(key);
                if (i >= 0 && i < array.size()) {
                    array.set(i, child == null ? com.google.gson.JsonNull.INSTANCE : child);
                    while (array.size() > 0 && array.get(array.size() - 1).isJsonNull()) {
                        array.remove(array.size() - 1);
                    }
                    return array.size() == 0 ? null : array;
                }
                if (i == array.size() && child != null) {
                    array.add(child);
                    return array;
                }
                // Writing a non-index key, or an index more than one past the end, turns the array
                // into an object keyed by index. The real database instead stores integer-keyed
                // children and reads them back as a list whenever more than half of the indexes up
                // to the largest are set.
                JsonObject object = new JsonObject();
                for (int k = 0; k < array.size(); k++) {
                    if (!array.get(k).isJsonNull()) object.add(String.valueOf(k), array.get(k));
                }
                node = object;
            }
            JsonObject object = (JsonObject) node;
            if (child == null) {
                object.remove(key);
            } else {
                object.add(key, child);
            }
            return object.entrySet().isEmpty() ? null : object;
        }

        /**
         * Deep copy without nulls or empty containers (which the database never holds). Object keys
         * come out in the database's order: integer keys by value first, then the rest as strings.
         */
        static JsonElement copy(JsonElement e) {
            if (e == null || e.isJsonNull()) return null;
            if (e.isJsonPrimitive()) return e;
            if (e.isJsonArray()) {
                JsonArray out = new JsonArray();
                boolean any = false;
                for (JsonElement item : e.getAsJsonArray()) {
                    JsonElement c = copy(item);
                    any |= c != null;
                    out.add(c == null ? com.google.gson.JsonNull.INSTANCE : c);
                }
                while (out.size() > 0 && out.get(out.size() - 1).isJsonNull()) {
                    out.remove(out.size() - 1);
                }
                return any ? out : null;
            }
            List<String> keys = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                keys.add(entry.getKey());
            }
            Collections.sort(keys, (a, b) -> {
                int ia = index(a), ib = index(b);
                if (ia >= 0 && ib >= 0) return Integer.compare(ia, ib);
                if (ia >= 0) return -1;
                if (ib >= 0) return 1;
                return a.compareTo(b);
            });
            JsonObject out = new JsonObject();
            for (String key : keys) {
                JsonElement c = copy(e.getAsJsonObject().get(key));
                if (c != null) out.add(key, c);
            }
            return out.entrySet().isEmpty() ? null : out;
        }
    }
}
