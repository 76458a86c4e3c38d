package com.dalrevo.android.model.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * One-to-one map that can be read in both directions. A key or a value may be added only once.
 */
public class BidiMap<K, V> {
    private final Map<K, V> byKey = new HashMap<>();
    private final Map<V, K> byValue = new HashMap<>();

    /**
     * Throws IllegalArgumentException when the key or the value is already mapped.
     */
    public void add(K key, V value) {
        if (byKey.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate key: " + key);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalArgumentException("Duplicate value: " + value);
        }
        byKey.put(key, value);
        byValue.put(value, key);
    }

    /**
     * The key mapped to the value, or null when there is none.
     */
    public K getByValue(V value) {
        return byValue.get(value);
    }

    public int size() {
        return byKey.size();
    }
}
