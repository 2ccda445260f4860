package com.fr.decision.record;

import java.util.Date;

/**
 * A login record: the address, the user and the user's roles.
 */
public class LoginMessage {

    private String ip;
    private String username;
    private String role;
    private Date time = new Date();

    public static LoginMessage build(String ip, String username, String role) {
        LoginMessage message = new LoginMessage();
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

    public Date getTime() {
        return time;
    }
}
