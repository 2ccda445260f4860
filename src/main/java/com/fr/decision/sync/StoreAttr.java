package com.fr.decision.sync;

import org.apache.lucene.document.FieldType;

/**
 * How a field of a sync cache document is kept in the index: stored and searchable as a whole
 * word, or stored only.
 */
public class StoreAttr {

    public static final FieldType FIELD_INDEXED = new FieldType();

    public static final FieldType FIELD_NOT_INDEXED = new FieldType();

    static {
        FIELD_INDEXED.setIndexed(true);
        FIELD_INDEXED.setStored(true);
        // Not tokenized, so the whole value is one term, and a Term on "userName" matches only
        // that exact value.
        FIELD_INDEXED.setTokenized(false);
        // Frozen, so a cache cannot change these shared static types under another one.
        FIELD_INDEXED.freeze();
        FIELD_NOT_INDEXED.setIndexed(false);
        FIELD_NOT_INDEXED.setStored(true);
        FIELD_NOT_INDEXED.setTokenized(false);
        FIELD_NOT_INDEXED.freeze();
    }

    private StoreAttr() {
    }
}
