// Stand-in for the platform's metric registry (intelligent operation records).
package com.fr.intelli.record;

import com.fr.log.FineLoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the platform's metric registry: a submitted record (an operation message, a login
 * message, ...) is written to the log and kept in memory, the latest {@link #KEPT} of them.
 */
public class MetricRegistry {

    private static final int KEPT = 1000;

    private static final MetricRegistry METRIC = new MetricRegistry();

    private final List<Object> records = new ArrayList<Object>();

    public static MetricRegistry getMetric() {
        return METRIC;
    }

    public void submit(Object record) {
        if (record == null) {
            return;
        }
        FineLoggerFactory.getLogger().info("metric record: {}", record);
        synchronized (records) {
            records.add(record);
            if (records.size() > KEPT) {
                records.remove(0);
            }
        }
    }

    /**
     * The records kept, oldest first.
     */
    public List<Object> getRecords() {
        synchronized (records) {
            return Collections.unmodifiableList(new ArrayList<Object>(records));
        }
    }
}
