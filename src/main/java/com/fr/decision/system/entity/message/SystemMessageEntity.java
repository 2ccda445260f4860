/*
 * Holds the fields that only a system message has, in its own table, and turns them into a
 * SystemMessage.
 */
package com.fr.decision.system.entity.message;

import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.bean.message.SystemMessage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The row of a system message: its title and the terminals it is shown on.
 */
@Entity
@Table(name = "fine_system_message")
public class SystemMessageEntity extends AbstractMessageEntity {

    /**
     * The title column allows up to 1024 characters.
     */
    @Column(name = "title", length = 1024)
    private String title;

    @Column(name = "terminal")
    private long terminal;

    @Override
    public Message createMessage() {
        // Only the id, title and terminal are set here. The user, text, url, types, flags and
        // create time stay unset until they are copied from the base row, as
        // MessageEntity.setSelf2Bean does.
        SystemMessage message = new SystemMessage();
        message.setId(getId());
        message.setTitle(title);
        message.setTerminal(terminal);
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTerminal() {
        return terminal;
    }

    public void setTerminal(long terminal) {
        this.terminal = terminal;
    }
}
