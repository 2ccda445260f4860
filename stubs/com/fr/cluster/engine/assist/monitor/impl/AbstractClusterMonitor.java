// Stand-in for the platform's base monitor that hands its reminders to a message handler chain.
package com.fr.cluster.engine.assist.monitor.impl;

import com.fr.cluster.engine.assist.monitor.ClusterMonitor;
import com.fr.cluster.engine.assist.monitor.message.MessageHandlerChain;

import java.util.List;

/**
 * Stand-in for the base of a monitor: its reminders go to its message handler chain.
 */
public abstract class AbstractClusterMonitor implements ClusterMonitor {

    private final MessageHandlerChain chain;

    protected AbstractClusterMonitor(MessageHandlerChain chain) {
        this.chain = chain;
    }

    /**
     * Sends the reminder of the template with the given details.
     */
    protected void inform(String templateId, List<String> infos) {
        chain.handle(templateId, infos);
    }
}
