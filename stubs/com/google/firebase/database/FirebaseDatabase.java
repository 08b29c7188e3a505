// Stands in for the Firebase Realtime Database client, which can't be had here: one in-memory tree
// of values for the whole process, with only the members the app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The whole tree: nested maps under their keys, with String, Long, Double or Boolean leaves. A change copies the maps along its path, so a snapshot never changes. */
    private Map<String, Object> root = new TreeMap<>();
    private final List<Query> listening = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    synchronized void set(String[] path, Object value) {
        Object stored = store(value);
        Object newRoot = replace(root, path, 0, stored);
        root = newRoot == null ? new TreeMap<>() : castMap(newRoot);
        // Every listener on an ancestor or descendant path is called, even when the value there
        // did not change; the Firebase client raises value events only on actual change.
        for (Query query : new ArrayList<>(listening)) {
            if (related(query.path, path)) {
                deliver(query);
            }
        }
    }

    synchronized Object get(String[] path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? castMap(node).get(key) : null;
        }
        return node;
    }

    synchronized void listen(Query query, boolean keep) {
        if (keep) {
            listening.add(query);
        }
        deliver(query);
    }

    synchronized void unlisten(ValueEventListener listener) {
        // The listener is dropped from every path it listens on, not only from this query's path
        // as in the Firebase client.
        listening.removeIf(query -> query.listener == listener);
    }

    /** Hands the query's current value to its listener on the main thread. */
    private void deliver(Query query) {
        DataSnapshot snapshot = query.snapshot();
        main.post(() -> query.listener.onDataChange(snapshot));
    }

    private static boolean related(String[] a, String[] b) {
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (!a[i].equals(b[i])) {
                return false;
            }
        }
        return true;
    }

    private static Object replace(Object node, String[] path, int depth, Object value) {
        if (depth == path.length) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map ? new TreeMap<>(castMap(node)) : new TreeMap<>();
        Object child = replace(copy.get(path[depth]), path, depth + 1, value);
        if (child == null) {
            copy.remove(path[depth]);
        } else {
            copy.put(path[depth], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Turns a value into what the tree holds: whole numbers as Long, a model object as its properties. */
    private static Object store(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        Map<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putStored(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            // Only public getters are read here, while the Firebase client also maps public fields
            // and honours its annotations.
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                int skip = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (skip == 0 || name.length() == skip || getter.getParameterCount() > 0
                        || Modifier.isStatic(getter.getModifiers()) || getter.getDeclaringClass() == Object.class) {
                    continue;
                }
                try {
                    putStored(node, Character.toLowerCase(name.charAt(skip)) + name.substring(skip + 1), getter.invoke(value));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not read " + name + " of " + value.getClass().getName(), e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putStored(Map<String, Object> node, String key, Object value) {
        Object stored = store(value);
        if (stored != null) {
            node.put(key, stored);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object node) {
        return (Map<String, Object>) node;
    }
}
