package com.fr.decision.system.monitor.plugin;

import com.fr.general.GeneralUtils;
import com.fr.log.message.AbstractMessage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import java.util.Map;

/**
 * The stored usage of one plug-in: its name and version, the interfaces it extends with their API
 * levels, why it does not run (empty when it runs), its registration and whether it is enabled.
 */
@Entity
@Table(name = "fine_plugin_usage")
public class PluginUsageMessage extends AbstractMessage {

    @Column(name = "plugin")
    private String plugin;

    @Column(name = "version")
    private String version;

    @Column(name = "api", length = 4000)
    private String api;

    @Column(name = "operation")
    private String operation;

    @Column(name = "register")
    private String register;

    /**
     * A primitive, so it stays false when the values lack it.
     */
    @Column(name = "enable")
    private boolean enable;

    /**
     * For persistence; other code builds instances through build.
     */
    protected PluginUsageMessage() {
    }

    /**
     * Built from a plug-in usage focus point's values, whose keys are the field names (in any
     * case).
     */
    public static PluginUsageMessage build(Map<String, Object> usage) {
        PluginUsageMessage message = new PluginUsageMessage();
        for (Map.Entry<String, Object> entry : usage.entrySet()) {
            // Keys are lowered, so "Plugin" and "PLUGIN" both fill plugin. If two keys differ only
            // in case, the later one in iteration order wins. Unknown keys are ignored, and
            // missing ones leave their field null.
            String key = entry.getKey().toLowerCase();
            String value = GeneralUtils.objectToString(entry.getValue());
            if ("plugin".equals(key)) {
                message.plugin = value;
            } else if ("version".equals(key)) {
                message.version = value;
            } else if ("api".equals(key)) {
                message.api = value;
            } else if ("operation".equals(key)) {
                message.operation = value;
            } else if ("register".equals(key)) {
                message.register = value;
            } else if ("enable".equals(key)) {
                // Only text equal to "true", ignoring case, enables; anything else, including
                // null, gives false.
                message.enable = Boolean.parseBoolean(value);
            }
        }
        return message;
    }
}
