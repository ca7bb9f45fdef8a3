package com.calvodex.ads.fw.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds many values under each key; keys keep the order they were first put in.
 */
public class SingleKeyMultiValHolder<K, V> {

    private final Map<K, List<V>> values = new LinkedHashMap<>();

    /** Adds value to the values of key. */
    public void put(K key, V value) {
        // Duplicate values under one key are all kept.
        values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    /** The values of key in the order they were put, null for an unknown key. */
    public List<V> get(K key) {
        // Returns the held list itself, so changes to it change the holder.
        return values.get(key);
    }

    public Set<K> keys() {
        return values.keySet();
    }
}
