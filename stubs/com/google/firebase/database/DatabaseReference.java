// Stands in for the Firebase Realtime Database client: a path in the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path, null, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> keys = new ArrayList<>(Arrays.asList(path));
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return new DatabaseReference(database, keys.toArray(new String[0]));
    }

    /** Replaces the value at this path; null removes it. */
    public void setValue(Object value) {
        database.set(path, value);
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, null, null);
    }
}
