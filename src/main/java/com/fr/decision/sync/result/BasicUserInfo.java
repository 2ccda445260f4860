/*
 * Holds a user's id, user name and real name, set through chained setters that each return this,
 * as in new BasicUserInfo().id(a).userName(b).realName(c); any field not set stays null.
 */
package com.fr.decision.sync.result;

/**
 * The names and id of a user row met in a sync.
 */
public class BasicUserInfo {

    private String id;
    private String userName;
    private String realName;

    public BasicUserInfo id(String id) {
        this.id = id;
        return this;
    }

    public BasicUserInfo userName(String userName) {
        this.userName = userName;
        return this;
    }

    public BasicUserInfo realName(String realName) {
        this.realName = realName;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getRealName() {
        return realName;
    }
}
