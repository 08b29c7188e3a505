// Stands in for the Firebase Realtime Database client: a path, optionally with its children filtered
// by the value of one of their own children.
package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final String[] path;
    final String orderKey;
    /** Set by equalTo: only children whose child filterKey equals equalValue are kept. */
    private final String filterKey;
    private final Object equalValue;
    ValueEventListener listener;

    Query(FirebaseDatabase database, String[] path, String orderKey, String filterKey, Object equalValue) {
        this.database = database;
        this.path = path;
        this.orderKey = orderKey;
        this.filterKey = filterKey;
        this.equalValue = equalValue;
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderKey, orderKey, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(withListener(listener), false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(withListener(listener), true);
        return listener;
    }

    /** Stops the listener hearing changes. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    private Query withListener(ValueEventListener listener) {
        Query query = new Query(database, path, orderKey, filterKey, equalValue);
        query.listener = listener;
        return query;
    }

    /** The value at the path now, with only the children that pass the filter. */
    DataSnapshot snapshot() {
        Object value = database.get(path);
        if (filterKey != null && value instanceof Map) {
            Map<String, Object> kept = new TreeMap<>();
            for (Map.Entry<String, Object> child : FirebaseDatabase.castMap(value).entrySet()) {
                Object property = child.getValue() instanceof Map ? FirebaseDatabase.castMap(child.getValue()).get(filterKey) : null;
                if (Objects.equals(property, equalValue)) {
                    kept.put(child.getKey(), child.getValue());
                }
            }
            value = kept.isEmpty() ? null : kept;
        }
        return new DataSnapshot(value);
    }
}
