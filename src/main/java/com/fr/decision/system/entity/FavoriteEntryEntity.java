package com.fr.decision.system.entity;

import com.fr.decision.system.bean.FavoriteEntryBean;
import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stored row of one entry a user marked as favourite.
 */
@Entity
@Table(name = "fine_favorite_entry")
public class FavoriteEntryEntity extends BaseEntity {

    @Column(name = "userId")
    private String userId;

    @Column(name = "entryId")
    private String entryId;

    /**
     * The no-argument constructor lets JPA build the entity when it loads a row.
     */
    public FavoriteEntryEntity() {
    }

    public FavoriteEntryEntity(String id, String userId, String entryId) {
        // The id is held by BaseEntity, so it is set through its setter.
        this.setId(id);
        this.userId = userId;
        this.entryId = entryId;
    }

    /**
     * A new bean holding this row's values.
     */
    public FavoriteEntryBean createBean() {
        return new FavoriteEntryBean(getId(), userId, entryId);
    }
}
