/*
 * Maps a row of fine_authority_object to a JPA entity whose id comes from BaseEntity; unlike most
 * entities here, it offers only plain getters and setters and no chained builder methods.
 */
package com.fr.decision.authority.entity;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A stored node of the authority tree (a directory, home page or link entry): its parent, name,
 * full path, what it opens and its expand type.
 */
@Entity
@Table(name = "fine_authority_object")
public class AuthorityObjectEntity extends BaseEntity {

    /**
     * Holds only the parent's id as text; the entity neither loads nor checks the parent row.
     */
    @Column(name = "parentId", length = 255)
    private String parentId;

    @Column(name = "displayName", length = 255)
    private String displayName;

    @Column(name = "fullPath", length = 1000)
    private String fullPath;

    /**
     * Both fullPath and path accept up to 1000 characters, four times the 255 allowed for parentId
     * and displayName.
     */
    @Column(name = "path", length = 1000)
    private String path;

    /**
     * A primitive int, so a newly constructed entity holds 0 here until setExpandType is called.
     */
    @Column(name = "expandType")
    private int expandType;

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

    public int getExpandType() {
        return expandType;
    }

    public void setExpandType(int expandType) {
        this.expandType = expandType;
    }
}
