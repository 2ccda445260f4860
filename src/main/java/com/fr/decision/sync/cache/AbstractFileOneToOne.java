package com.fr.decision.sync.cache;

import com.fr.decision.sync.OneToOneCache;
import org.apache.lucene.index.Term;

/**
 * A one-to-one sync cache kept in a file index; subclasses say how values become documents.
 * A key's values are removed from the index while it is still being written.
 */
public abstract class AbstractFileOneToOne<K, V> extends FileCacheMetaData implements OneToOneCache<K, V> {

    /**
     * Deletes the key's documents (each cache keeps its key in the field "userName"); once the
     * cache has been read, it no longer changes.
     */
    @Override
    public void remove(K key) {
        // Writing has ended once closed is set, so no document may be deleted after that.
        if (closed) {
            throw new UnsupportedOperationException("write stream has already closed");
        }
        // One delete by term takes out every document of the key; String.valueOf turns a null key
        // into "null".
        deleteDoc(new Term("userName", String.valueOf(key)));
    }
}
