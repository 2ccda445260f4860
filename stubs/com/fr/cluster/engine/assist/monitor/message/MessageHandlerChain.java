// Stand-in for the platform's chain that delivers monitor reminders: this node has no message
// centre, so a reminder is written to the platform log as a warning.
package com.fr.cluster.engine.assist.monitor.message;

import com.fr.cluster.engine.assist.monitor.message.template.ClusterMessageTemplate;
import com.fr.log.FineLoggerFactory;

import java.util.List;

/**
 * Stand-in for the chain that delivers a monitor's reminders: each reminder is written to the
 * platform log as a warning with the template's text and the details.
 */
public class MessageHandlerChain {

    public void handle(String templateId, List<String> infos) {
        ClusterMessageTemplate template = ClusterMessageTemplate.fromId(templateId);
        String text = template == null ? templateId : template.getText();
        FineLoggerFactory.getLogger().warn("reminder {}: {} {}", templateId, text, infos);
    }
}
