/*
 * Caches values under keys for callers on any thread, with a bound on its size.
 */
package com.alritra.gamecenter.android.util.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small thread-safe cache that drops its least recently used entry once it holds more than
 * capacity entries.
 */
public class TDKCache<K, V> {
    private final Map<K, V> mMap;

    public TDKCache(final int capacity) {
        // Access order true makes get move an entry to the newest end. Example with capacity 2:
        // put a, put b, get a, put c drops b. A capacity of 0 keeps nothing.
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized void put(K key, V value) {
        mMap.put(key, value);
    }

    public synchronized void remove(K key) {
        mMap.remove(key);
    }
}
