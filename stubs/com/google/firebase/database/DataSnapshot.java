// Stands in for the Firebase Realtime Database client: an unchanging copy of the value at a path.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? FirebaseDatabase.castMap(node).get(key) : null;
            }
        }
        return new DataSnapshot(node);
    }

    /** The stored value: a String, Long, Double, Boolean, a Map of children, or null. */
    public Object getValue() {
        return value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : FirebaseDatabase.castMap(value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    /** Builds the object through its empty constructor and fills its fields from the stored properties by name. */
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map)) {
            return type.cast(value);
        }
        try {
            // Unlike the Firebase SDK, which maps through public setters, getters and fields and
            // throws DatabaseException on failure, this stub writes declared fields directly,
            // private ones included, and wraps failures in IllegalStateException.
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            Map<String, Object> properties = FirebaseDatabase.castMap(value);
            for (Field field : type.getDeclaredFields()) {
                Object property = properties.get(field.getName());
                if (property == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> kind = field.getType();
                if (kind == int.class || kind == Integer.class) {
                    field.set(object, ((Number) property).intValue());
                } else if (kind == long.class || kind == Long.class) {
                    field.set(object, ((Number) property).longValue());
                } else if (kind == double.class || kind == Double.class) {
                    field.set(object, ((Number) property).doubleValue());
                } else {
                    field.set(object, property);
                }
            }
            return object;
        } catch (ReflectiveOperationException | ClassCastException | IllegalArgumentException e) {
            throw new IllegalStateException("Could not read " + type.getName() + " from " + value, e);
        }
    }
}
