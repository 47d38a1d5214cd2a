// Stand-in for the Firebase Realtime Database, which can't be had here: one in-memory JSON tree
// per process, written and read through Gson. Listeners run on the calling thread.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final JsonObject root = new JsonObject();
    private long lastPushKey = System.currentTimeMillis() * 1000;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Arrays.asList(path.split("/")));
    }

    synchronized String nextPushKey() {
        return "-" + Long.toString(++lastPushKey, 36);
    }

    /** A copy of the node at the path, or null when there is none. */
    synchronized JsonElement read(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        return node == null ? null : node.deepCopy();
    }

    /** Sets the node at the path, creating its parents; a null value removes it. */
    synchronized void write(List<String> path, JsonElement value) {
        JsonObject parent = root;
        for (String key : path.subList(0, path.size() - 1)) {
            JsonElement child = parent.get(key);
            if (child == null || !child.isJsonObject()) {
                if (value == null) {
                    return;
                }
                child = new JsonObject();
                parent.add(key, child);
            }
            parent = child.getAsJsonObject();
        }
        String key = path.get(path.size() - 1);
        if (value == null) {
            parent.remove(key);
        } else {
            parent.add(key, value);
        }
    }
}
