/*
 * Evicts in access order, because LinkedHashMap calls removeEldestEntry after each insert and the
 * eldest entry is then the least recently used one.
 */
package com.garrora.xes.app.web;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most {@code capacity} entries, dropping the least recently used.
 */
public class BoundedMapDeque<K, V> extends LinkedHashMap<K, V> {

    private final int capacity;

    public BoundedMapDeque(int capacity) {
        // The third argument, true, orders entries by access. With capacity 2: put a, put b, get
        // a, put c drops b.
        super(16, 0.75f, true);
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > capacity;
    }
}
