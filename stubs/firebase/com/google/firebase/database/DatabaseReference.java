// Stand-in for Firebase's DatabaseReference: a writable path in the in-memory tree of
// FirebaseDatabase. Values are stored as Gson turns them into JSON.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    private static final Gson GSON = new Gson();

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String key) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(key);
        return new DatabaseReference(database, childPath);
    }

    /** A child under a new key, unique and later in order than every key pushed before. */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /** Stores the value at this path; null removes it. */
    public void setValue(Object value) {
        database.write(path, value == null ? null : GSON.toJsonTree(value));
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, null);
    }
}
