package com.fr.decision.webservice.bean.data.transfer.exportation;

/**
 * The exported data of an authority tree node: id, parent, name, full path, what it opens and
 * its entry type (the expand type: 2 home page, 3 directory, 5 link).
 */
public class TransferExportEntityDataBean {

    private String id;

    /**
     * Links the node to its parent by id only; nothing here checks that the parent exists.
     */
    private String parentId;

    private String displayName;

    private String fullPath;

    private String path;

    /**
     * An int whose default is 0, which is none of the listed expand types, so an unset entry type
     * reads as 0.
     */
    private int entryType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getEntryType() {
        return entryType;
    }

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }

}
