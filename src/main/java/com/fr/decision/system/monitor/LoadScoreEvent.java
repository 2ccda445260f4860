package com.fr.decision.system.monitor;

import com.fr.event.Event;

/**
 * The load score of this node, fired at each sample of the balance score.
 */
public enum LoadScoreEvent implements Event<Integer> {
    /**
     * Listeners receive the score as an Integer.
     */
    BALANCE_UPDATE
}
