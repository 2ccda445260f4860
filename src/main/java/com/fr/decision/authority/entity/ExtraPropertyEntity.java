/*
 * Maps a row of fine_extra_property to a JPA entity holding one name and value pair attached to
 * the record whose id is relatedId, with type giving the kind. The chained methods and the setters
 * write the same fields.
 */
package com.fr.decision.authority.entity;

import com.fr.decision.authority.base.extra.type.ExtraPropertyType;
import com.fr.decision.authority.entity.converter.ExtraPropertyTypeConverter;
import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A stored extra property of a record (relatedId) of a kind (type).
 */
@Entity
@Table(name = "fine_extra_property")
public class ExtraPropertyEntity extends BaseEntity {

    /**
     * The name allows up to 255 characters; the value may run to 4000.
     */
    @Column(name = "name", length = 255)
    private String name;

    /**
     * The Java field is value but the column is propertyValue, so JPQL queries use value while
     * native SQL must use propertyValue.
     */
    @Column(name = "propertyValue", length = 4000)
    private String value;

    /**
     * Plain id text of the owning record; the entity enforces no link to it.
     */
    @Column(name = "relatedId", length = 255)
    private String relatedId;

    /**
     * Stored as an integer through ExtraPropertyTypeConverter; null stays null.
     */
    @Convert(converter = ExtraPropertyTypeConverter.class)
    @Column(name = "type")
    private ExtraPropertyType type;

    public ExtraPropertyEntity id(String id) {
        setId(id);
        return this;
    }

    public ExtraPropertyEntity name(String name) {
        this.name = name;
        return this;
    }

    public ExtraPropertyEntity value(String value) {
        this.value = value;
        return this;
    }

    public ExtraPropertyEntity relatedId(String relatedId) {
        this.relatedId = relatedId;
        return this;
    }

    public ExtraPropertyEntity type(ExtraPropertyType type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }

    public ExtraPropertyType getType() {
        return type;
    }

    public void setType(ExtraPropertyType type) {
        this.type = type;
    }
}
