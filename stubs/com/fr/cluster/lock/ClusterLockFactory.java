// Stand-in for the platform's cluster lock factory: with one node the locks are this process's
// locks, made by name and listed by dump().
package com.fr.cluster.lock;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the cluster's named locks: one node, so each is a reentrant lock of this process.
 */
public class ClusterLockFactory {

    private final Map<String, ReentrantLock> locks = new TreeMap<String, ReentrantLock>();

    /**
     * The lock of the name, made on first use.
     */
    public synchronized ReentrantLock get(String name) {
        ReentrantLock lock = locks.get(name);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(name, lock);
        }
        return lock;
    }

    /**
     * One line per lock: its name, whether it is held, and how many threads wait for it.
     */
    public synchronized String dump() {
        StringBuilder text = new StringBuilder("cluster locks: ").append(locks.size()).append('\n');
        for (Map.Entry<String, ReentrantLock> entry : locks.entrySet()) {
            ReentrantLock lock = entry.getValue();
            text.append(entry.getKey()).append(": ").append(lock.isLocked() ? "held" : "free")
                    .append(", waiting threads ").append(lock.getQueueLength()).append('\n');
        }
        return text.toString();
    }
}
