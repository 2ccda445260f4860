package com.fr.decision.webservice.v10.login.kickout;

import com.fr.event.Event;

/**
 * Fired when users are to be logged out (deleted, disabled, password changed, ...).
 */
public enum KickOutUserEvent implements Event<KickOutConfig> {
    /**
     * Listeners receive the KickOutConfig naming the users and the reason.
     */
    KickOutUser
}
