/*
 * Message subtype for system notices; it adds a title and a target-terminal code and always passes
 * SystemMsgType.KEY to the parent as its message type.
 */
package com.fr.decision.system.bean.message;

import com.fr.decision.system.entity.message.SystemMessageEntity;
import com.fr.decision.system.message.type.SystemMsgType;

public class SystemMessage extends Message {

    private static final long serialVersionUID = 3229190402114957568L;

    /**
     * Bit value for PC; with the terminal codes 1, 2 and 3, terminal & PC_TYPE is nonzero for 1
     * and 3.
     */
    public static final long PC_TYPE = 0x1;

    private String title;

    private long terminal;//1,pc;2,移动;3,pc, 移动

    public SystemMessage() {

    }

    public SystemMessage(String userId, String username, String message, String url, String title, long terminal, int urlType) {
        super(userId, username, message, url, SystemMsgType.KEY.toInteger(), urlType);
        this.title = title;
        this.terminal = terminal;
    }

    @Override
    public SystemMessageEntity createEntity() {
        SystemMessageEntity systemMessageEntity = new SystemMessageEntity();
        systemMessageEntity.setId(getId());
        systemMessageEntity.setTerminal(terminal);
        systemMessageEntity.setTitle(title);
        return systemMessageEntity;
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
