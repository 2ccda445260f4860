/*
 * Holds one name and value pair tied to another record by that record's id, with a kind telling
 * what sort of record it is. Every field can be set by a chainable method returning this same
 * object or by a plain setter.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.extra.type.ExtraPropertyType;
import com.fr.stable.db.data.BaseDataRecord;

/**
 * An extra named value of a record, such as a product type or the password change time of a
 * user (relatedId is the id of that record, type the kind of record).
 */
public class ExtraProperty extends BaseDataRecord {

    private String name;

    /**
     * Kept as text whatever it stands for, so a time or a flag has to be turned into a string
     * before it is stored here and parsed back when read.
     */
    private String value;

    private String relatedId;

    private ExtraPropertyType type;

    public ExtraProperty id(String id) {
        setId(id);
        return this;
    }

    public ExtraProperty name(String name) {
        this.name = name;
        return this;
    }

    public ExtraProperty value(String value) {
        this.value = value;
        return this;
    }

    public ExtraProperty relatedId(String relatedId) {
        this.relatedId = relatedId;
        return this;
    }

    public ExtraProperty type(ExtraPropertyType type) {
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

    @Override
    public String toString() {
        // Leaves out the type, so two properties that differ only in kind print alike.
        return "ExtraProperty{id=" + getId() + ", " + "name=" + name + ", " + "value=" + value + ", " + "relatedId=" + relatedId + "}";
    }
}
