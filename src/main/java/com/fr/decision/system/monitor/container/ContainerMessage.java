/*
 * Maps to the fine_container_entity table as a JPA entity, holding one node, item and value row
 * alongside the fields inherited from AbstractMessage. Callers create instances through build, and
 * the protected no-argument constructor satisfies the JPA requirement.
 */
package com.fr.decision.system.monitor.container;

import com.fr.log.message.AbstractMessage;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Entity
@Table(name = "fine_container_entity")
public class ContainerMessage extends AbstractMessage {
    private static final String COLUMN_NODE = "node";
    private static final String COLUMN_ITEM = "item";
    private static final String COLUMN_VALUE = "value";
    /**
     * Column names in order, starting with "time", which this class does not map itself.
     */
    public static final List<String> COLUMNS = Collections.unmodifiableList(Arrays.asList("time", COLUMN_NODE, COLUMN_ITEM, COLUMN_VALUE));

    @Column(name = COLUMN_NODE)
    private String node;
    @Column(name = COLUMN_ITEM)
    private String item;
    @Column(name = COLUMN_VALUE)
    private String value;

    protected ContainerMessage() {
    }

    private ContainerMessage(String node, String item, String value) {
        this.node = node;
        this.item = item;
        this.value = value;
    }

    public static ContainerMessage build(String node, String item, String value) {
        return new ContainerMessage(node, item, value);
    }
}
