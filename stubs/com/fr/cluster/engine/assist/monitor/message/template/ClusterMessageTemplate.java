// Stand-in for the platform's monitor reminder templates.
package com.fr.cluster.engine.assist.monitor.message.template;

/**
 * Stand-in for the monitor reminder templates: an id and the reminder's text.
 */
public enum ClusterMessageTemplate {
    FTP_CRASH_REMINDER_ID("ftp_crash_reminder", "the file server's repository cannot be reached");

    private final String id;

    private final String text;

    ClusterMessageTemplate(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public static ClusterMessageTemplate fromId(String id) {
        for (ClusterMessageTemplate template : values()) {
            if (template.id.equals(id)) {
                return template;
            }
        }
        return null;
    }
}
