package com.fr.decision.sync.cache;

import com.fr.decision.sync.OneToManyCache;

/**
 * A one-to-many sync cache kept in a file index; subclasses say how values become documents.
 * Values cannot be removed once written.
 */
public abstract class AbstractFileOneToMany<K, V> extends FileCacheMetaData implements OneToManyCache<K, V> {

    @Override
    public void remove(K key) {
        throw new UnsupportedOperationException("A file cache keeps what was written");
    }
}
