package com.fr.decision.sync.cache;

import com.fr.decision.sync.OneToOneCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A sync cache held in a map, in the order put; a value is found by its primary id only where a
 * subclass keeps the ids.
 */
public class MemoryOneToOneCache<K, V> implements OneToOneCache<K, V> {

    /**
     * A LinkedHashMap keeps insertion order; putting an existing key replaces its value but keeps
     * its place.
     */
    protected Map<K, V> cacheData = new LinkedHashMap<K, V>();

    @Override
    public V get(K key) {
        return cacheData.get(key);
    }

    /**
     * This cache keeps no primary ids; a subclass that does overrides this.
     */
    @Override
    public V getByPrimary(String primary) {
        throw new UnsupportedOperationException("This cache keeps no primary ids");
    }

    @Override
    public void put(K key, V value) {
        cacheData.put(key, value);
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
    public void close() {
        // Empties the map; nothing stops later puts.
        cacheData.clear();
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        // The entries are copied to a list first, so puts and removes during iteration do not
        // throw, and the iterator's remove changes only the copy.
        List<Entry<K, V>> entries = new ArrayList<Entry<K, V>>();
        for (Map.Entry<K, V> entry : cacheData.entrySet()) {
            entries.add(new Entry<K, V>(entry.getKey(), entry.getValue()));
        }
        return entries.iterator();
    }
}
