package com.fr.decision.sync.cache;

/**
 * A key with its value, as a sync cache iterates them.
 */
public class Entry<K, V> {

    /**
     * The key and value are fixed once made, though the value itself may be a mutable list.
     */
    private final K key;
    private final V value;

    public Entry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
