// Stand-in for the platform's focus point: one event record with a body of named values.
package com.fr.intelli.record;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.log.message.AbstractMessage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a focus point: an event record with a focus id (the kind of event), a text, its
 * origin, an optional title, user and address, and a body of named values kept as JSON.
 */
@Entity
@Table(name = "fine_focus_point")
public class FocusPoint extends AbstractMessage {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Column(name = "focusId")
    private String focusId;

    @Column(name = "text", length = 1000)
    private String text;

    @Column(name = "source")
    private String source;

    @Column(name = "title")
    private String title;

    @Column(name = "username")
    private String username;

    @Column(name = "ip")
    private String ip;

    @Column(name = "body", length = 10000)
    private String body;

    @Transient
    private Map<String, Object> values = new LinkedHashMap<String, Object>();

    protected FocusPoint() {
    }

    public static FocusPoint create(String id, String text, Original original, Map<String, ?> body) {
        FocusPoint point = new FocusPoint();
        point.focusId = id;
        point.text = text;
        point.source = original == null ? null : original.name();
        if (body != null) {
            point.values.putAll(body);
        }
        try {
            point.body = MAPPER.writeValueAsString(point.values);
        } catch (JsonProcessingException e) {
            point.body = String.valueOf(point.values);
        }
        return point;
    }

    public String getFocusId() {
        return focusId;
    }

    public String getText() {
        return text;
    }

    /**
     * The body's values as given to {@link #create}.
     */
    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
