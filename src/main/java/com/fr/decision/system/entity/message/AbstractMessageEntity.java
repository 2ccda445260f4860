package com.fr.decision.system.entity.message;

import com.fr.decision.system.bean.message.Message;
import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.MappedSuperclass;

/**
 * Base of the row of one message type; it shares its id with the message's base row.
 */
@MappedSuperclass
public abstract class AbstractMessageEntity extends BaseEntity {

    /**
     * A new message of this type from this row alone; the base row's fields are left unset.
     */
    public abstract Message createMessage();
}
