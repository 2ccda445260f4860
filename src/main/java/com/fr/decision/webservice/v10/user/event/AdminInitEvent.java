/*
 * Event constant raised when the administrator user is initialized.
 */
package com.fr.decision.webservice.v10.user.event;

import com.fr.decision.authority.data.User;
import com.fr.event.Event;

public enum AdminInitEvent implements Event<User> {
    /**
     * 管理员初始化事件
     */
    ADD
}
