// Stand-in for the platform's base of a JPA entity: a string primary key "id".
package com.fr.stable.db.entity;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Stand-in for the platform's base of a JPA entity: a string primary key "id".
 */
@MappedSuperclass
public abstract class BaseEntity {

    @Id
    @Column(name = "id", length = 255)
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
