/*
 * Subscribes to the JVM's garbage collector beans and turns each finished collection into a
 * GcEventInfo for the GC types. start and stop share the emitters list under the instance lock:
 * start adds this listener to every collector that can emit, and stop removes it again.
 * handleNotification runs on the JMX notification thread without that lock. It keeps only garbage
 * collection notifications, strips the action prefix to get the kind, and passes the event to
 * every type that accepts that kind.
 */
package com.fr.decision.system.monitor.gc;

import com.fr.decision.system.monitor.gc.event.GcEventInfo;
import com.fr.decision.system.monitor.gc.type.BaseGcType;
import com.fr.decision.system.monitor.gc.type.GcTypeFactory;
import com.fr.log.FineLoggerFactory;
import com.sun.management.GarbageCollectionNotificationInfo;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

/**
 * Listens to the JVM's garbage collection notifications and hands each collection to the GC types
 * that accept its kind: the JVM's action "end of major GC" is the kind "major gc", "end of minor
 * GC" the kind "minor gc".
 */
public class GcNotificationListener implements NotificationListener {

    private static final String ACTION_PREFIX = "end of ";

    private static final GcNotificationListener INSTANCE = new GcNotificationListener();

    /**
     * The collectors this listener is added to. While the list is non-empty, the listener counts
     * as started.
     */
    private final List<NotificationEmitter> emitters = new ArrayList<NotificationEmitter>();

    public static GcNotificationListener getInstance() {
        return INSTANCE;
    }

    /**
     * Listens to every garbage collector of the JVM.
     */
    public synchronized void start() {
        // A second start does not add the listener twice. If no collector could emit, the list
        // stays empty and each start scans the beans again.
        if (!emitters.isEmpty()) {
            return;
        }
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
            if (bean instanceof NotificationEmitter) {
                NotificationEmitter emitter = (NotificationEmitter) bean;
                // No filter and no handback, so every notification arrives here and is sorted out
                // in handleNotification.
                emitter.addNotificationListener(this, null, null);
                emitters.add(emitter);
            }
        }
    }

    public synchronized void stop() {
        for (NotificationEmitter emitter : emitters) {
            try {
                // A failed removal is logged and the others are still tried. The list is cleared
                // anyway, so a later start subscribes again.
                emitter.removeNotificationListener(this);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        emitters.clear();
    }

    @Override
    public void handleNotification(Notification notification, Object handback) {
        if (!GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION.equals(notification.getType())) {
            return;
        }
        try {
            GarbageCollectionNotificationInfo info = GarbageCollectionNotificationInfo.from((CompositeData) notification.getUserData());
            String action = info.getGcAction();
            // "end of minor GC" becomes "minor GC". An action without the prefix passes unchanged,
            // and null stays null.
            String kind = action != null && action.startsWith(ACTION_PREFIX) ? action.substring(ACTION_PREFIX.length()) : action;
            GcEventInfo event = new GcEventInfo(info.getGcInfo(), info.getGcCause(), ManagementFactory.getRuntimeMXBean().getStartTime());
            for (BaseGcType type : GcTypeFactory.getGcTypes()) {
                // A kind may reach several types or none.
                if (type.accept(kind)) {
                    type.dispatcher(event);
                }
            }
        } catch (Exception e) {
            // An exception from parsing or from a type is logged here, and the types after it get
            // nothing for this collection.
            FineLoggerFactory.getLogger().error("GC notification not handled: " + e.getMessage(), e);
        }
    }
}
