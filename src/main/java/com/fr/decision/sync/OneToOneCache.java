package com.fr.decision.sync;

import com.fr.decision.sync.cache.Entry;

/**
 * A store of one value per key, also found by the value's primary id; used for the large lists
 * of a sync, which may be kept in memory or in a file index.
 */
public interface OneToOneCache<K, V> extends Iterable<Entry<K, V>> {

    V get(K key);

    /**
     * The value whose primary id (the user id, say) is the given one.
     */
    V getByPrimary(String primary);

    /**
     * One value per key; getByPrimary finds that value again by the value's own primary id, not by
     * the key.
     */
    void put(K key, V value);

    boolean containsKey(K key);

    void remove(K key);

    /**
     * Frees what the cache holds; it is not used after.
     */
    void close();
}
