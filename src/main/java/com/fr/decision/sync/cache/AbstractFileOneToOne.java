package com.fr.decision.sync.cache;

import com.fr.decision.sync.OneToOneCache;

/**
 * A one-to-one sync cache kept in a file index; subclasses say how values become documents.
 * Values cannot be removed once written.
 */
public abstract class AbstractFileOneToOne<K, V> extends FileCacheMetaData implements OneToOneCache<K, V> {

    @Override
    public void remove(K key) {
        throw new UnsupportedOperationException("A file cache keeps what was written");
    }
}
