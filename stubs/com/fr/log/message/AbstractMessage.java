// Stand-in for the platform's base of a metrics record: an id and the time it was made.
package com.fr.log.message;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import java.util.UUID;

/**
 * Stand-in for the base of a metrics record kept in the platform database: a random id and the
 * time, in milliseconds, when the record was made.
 */
@MappedSuperclass
public abstract class AbstractMessage extends BaseEntity {

    @Column(name = "time")
    private long time;

    protected AbstractMessage() {
        setId(UUID.randomUUID().toString());
        this.time = System.currentTimeMillis();
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
