/*
 * Maps one row of fine_record_logout, filled only through build. The getters read back the
 * address, user name and role text.
 */
package com.fr.decision.record;

import com.fr.log.message.AbstractMessage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A logout record: the address, the user and the user's roles.
 */
@Entity
@Table(name = "fine_record_logout")
public class LogoutMessage extends AbstractMessage {

    @Column(name = "ip")
    private String ip;

    @Column(name = "username")
    private String username;

    @Column(name = "role")
    private String role;

    /**
     * Each value is stored as given and nothing is checked, trimmed or defaulted, so a null
     * argument gives a null column.
     */
    public static LogoutMessage build(String ip, String username, String role) {
        LogoutMessage message = new LogoutMessage();
        message.ip = ip;
        message.username = username;
        message.role = role;
        return message;
    }

    public String getIp() {
        return ip;
    }

    public String getUsername() {
        return username;
    }

    public String getRole() {
        return role;
    }
}
