package com.fr.decision.authority.data;

/**
 * A node of the authority tree (a management module, a directory entry, ...): its id, its parent
 * node, the name it shows and its full path (the ancestor ids joined by "-_-").
 */
public class Authority extends BaseAuthority {

    private String parentId;

    private String displayName;

    private String fullPath;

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

    public String getParentId() {
        return parentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFullPath() {
        return fullPath;
    }

    @Override
    public String toString() {
        return "Authority{id=" + getId() + ", fullPath=" + fullPath + "}";
    }
}
