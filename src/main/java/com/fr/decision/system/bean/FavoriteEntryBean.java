/*
 * Holds which entry a user marked, with an id kept by the base record, and turns it into a
 * FavoriteEntryEntity for storage. The no-argument constructor leaves the id and both other values
 * unset until their setters are called.
 */
package com.fr.decision.system.bean;

import com.fr.decision.system.entity.FavoriteEntryEntity;
import com.fr.stable.db.data.BaseDataRecord;

import java.io.Serializable;

/**
 * An entry that a user marked as favourite.
 */
public class FavoriteEntryBean extends BaseDataRecord implements Serializable {
    private static final long serialVersionUID = -2305484932846523094L;

    private String userId;
    private String entryId;

    public FavoriteEntryBean() {
    }

    public FavoriteEntryBean(String id, String userId, String entryId) {
        // The id is kept by the base record through setId, not in a field of this class.
        this.setId(id);
        this.userId = userId;
        this.entryId = entryId;
    }

    /**
     * Builds a new entity from the current field values.
     */
    public FavoriteEntryEntity createEntity() {
        // Each call makes a new entity from the values at that moment, so later setter calls do
        // not reach an entity already made.
        return new FavoriteEntryEntity(this.getId(), this.userId, this.entryId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }
}
