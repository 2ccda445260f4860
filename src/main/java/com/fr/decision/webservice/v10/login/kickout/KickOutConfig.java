/*
 * Holds the user names to log out and the reason, and travels as the payload of the kick-out
 * event.
 */
package com.fr.decision.webservice.v10.login.kickout;

import com.fr.intelligence.IntelligenceRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which users are to be logged out, and the reason they are told.
 */
public class KickOutConfig {

    private final List<String> usernames;
    private final IntelligenceRuntimeException reason;

    public KickOutConfig(String username, IntelligenceRuntimeException reason) {
        this(Collections.singletonList(username), reason);
    }

    public KickOutConfig(List<String> usernames, IntelligenceRuntimeException reason) {
        // The list is copied so that later changes to the caller's list do not change who is
        // logged out; a null list throws here.
        this.usernames = new ArrayList<String>(usernames);
        this.reason = reason;
    }

    public List<String> getUsernames() {
        return usernames;
    }

    public IntelligenceRuntimeException getReason() {
        return reason;
    }
}
