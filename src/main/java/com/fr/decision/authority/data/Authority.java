package com.fr.decision.authority.data;

import com.fr.stable.db.data.BaseDataRecord;

/**
 * A node of the authority tree (a management module, a directory entry, ...): its id, its parent
 * node, the name it shows and its full path (the ancestor ids joined by "-_-").
 */
public class Authority extends BaseAuthority {

    private String parentId;

    private String displayName;

    private String fullPath;

    private String path;

    private int expandType;

    private BaseDataRecord expandDataRecord;

    /**
     * Sets the id on the base record; it is also the authority entity id of grants on this node.
     * Each setter returns this, so a node is built in one chain.
     */
    public Authority id(String id) {
        setId(id);
        return this;
    }

    public Authority parentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public Authority displayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public Authority fullPath(String fullPath) {
        this.fullPath = fullPath;
        return this;
    }

    /**
     * An empty path marks a directory.
     */
    public Authority path(String path) {
        this.path = path;
        return this;
    }

    /**
     * Values are read as the getter below says: 2 a home page, 3 a directory, 5 a link.
     */
    public Authority expandType(int expandType) {
        this.expandType = expandType;
        return this;
    }

    /**
     * Attaches the entry's extra data of its expand type (a home page's pages, say).
     */
    public Authority expandDataRecord(BaseDataRecord expandDataRecord) {
        this.expandDataRecord = expandDataRecord;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFullPath() {
        return fullPath;
    }

    /**
     * What the entry opens (a link's address); empty for a directory.
     */
    public String getPath() {
        return path;
    }

    /**
     * The kind of entry: 2 a home page, 3 a directory, 5 a link.
     */
    public int getExpandType() {
        return expandType;
    }

    public BaseDataRecord getExpandDataRecord() {
        return expandDataRecord;
    }

    @Override
    public String toString() {
        // Only id and full path are shown; the other fields are left out of the text.
        return "Authority{id=" + getId() + ", fullPath=" + fullPath + "}";
    }
}
