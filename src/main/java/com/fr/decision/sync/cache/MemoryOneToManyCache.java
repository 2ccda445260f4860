/*
 * Keeps a one-to-many cache in a HashMap of linked lists, appending each put to the list for its
 * key; iteration is not supported.
 */
package com.fr.decision.sync.cache;

import com.fr.decision.sync.OneToManyCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MemoryOneToManyCache<K, V> implements OneToManyCache<K, V> {
    private Map<K, List<V>> cacheData = new HashMap<K, List<V>>();

    @Override
    public List<V> get(K key) {
        // Returns null, not an empty list, for a key that was never put.
        return cacheData.get(key);
    }

    @Override
    public void put(K key, V value) {
        // Creates the list on the key's first value; repeated values are kept, in insertion order.
        List<V> values = cacheData.get(key);
        if (values == null) {
            values = new LinkedList<V>();
            values.add(value);
            cacheData.put(key, values);
        } else {
            values.add(value);
        }
    }

    @Override
    public void close() {
        cacheData.clear();
    }

    @Override
    public boolean containsKey(K key) {
        return cacheData.containsKey(key);
    }

    @Override
    public void remove(K key) {
        cacheData.remove(key);
    }

    @Override
    public Iterator<Entry<K, List<V>>> iterator() {
        throw new UnsupportedOperationException();
    }
}
