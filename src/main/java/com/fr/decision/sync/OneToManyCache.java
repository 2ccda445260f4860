package com.fr.decision.sync;

import com.fr.decision.sync.cache.Entry;

import java.util.List;

/**
 * A store of a list of values per key; used for the large lists of a sync.
 */
public interface OneToManyCache<K, V> extends Iterable<Entry<K, List<V>>> {

    /**
     * The values of the key in the order put, or null for an unknown key.
     */
    List<V> get(K key);

    /**
     * Adds the value to the key's list and keeps the earlier values.
     */
    void put(K key, V value);

    boolean containsKey(K key);

    void remove(K key);

    /**
     * Frees what the cache holds; it is not used afterwards.
     */
    void close();
}
