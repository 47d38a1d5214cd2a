// Stand-in for Firebase's Query: a path in the in-memory tree of FirebaseDatabase, with an
// optional child filter.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;
    private final JsonElement equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, JsonElement equalTo) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.equalTo = equalTo;
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderByChild, new JsonPrimitive(value));
    }

    /** Reads the node once and hands it to onDataChange on this thread. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // Firebase calls back later on the main thread. Here onDataChange has already run when
        // this method returns.
        JsonElement node = database.read(path);
        if (equalTo != null && node != null && node.isJsonObject()) {
            JsonObject matching = new JsonObject();
            for (Map.Entry<String, JsonElement> child : node.getAsJsonObject().entrySet()) {
                JsonElement value = child.getValue();
                if (value.isJsonObject() && equalTo.equals(value.getAsJsonObject().get(orderByChild))) {
                    matching.add(child.getKey(), value);
                }
            }
            node = matching;
        }
        listener.onDataChange(new DataSnapshot(path.get(path.size() - 1), node));
    }
}
