/*
 * Stored cluster-monitor configuration for the file server health check. It holds a failure permit
 * count and a message interval in config holders, and it is reached through a cached singleton
 * that ConfigContext supplies.
 */
package com.fr.decision.fileserver.monitor;

import com.fr.cluster.engine.assist.monitor.config.AbstractMonitorConfig;
import com.fr.config.ConfigContext;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

public class FileServerMonitorConfig extends AbstractMonitorConfig {

    /**
     * Number of allowed read and write failures; defaults to 3.
     */
    private Conf<Integer> failWriteAndReadPermit = Holders.simple(3);

    /**
     * Period, in hours, that the health monitor passes to the message limiter; with the default of
     * 1, a lasting outage is reported at most once an hour.
     */
    private Conf<Long> messageInterval = Holders.simple(1L);

    private static volatile FileServerMonitorConfig instance;

    /**
     * The first call looks the instance up through ConfigContext and caches it in the volatile
     * field, and later calls return the cached instance.
     */
    public static FileServerMonitorConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(FileServerMonitorConfig.class);
        }
        return instance;
    }

    public Long getMessageInterval() {
        return messageInterval.get();
    }

    public void setMessageInterval(Long messageInterval) {
        this.messageInterval.set(messageInterval);
    }

    public Integer getFailWriteAndReadPermit() {
        return failWriteAndReadPermit.get();
    }

    public void setFailWriteAndReadPermit(Integer failWriteAndReadPermit) {
        this.failWriteAndReadPermit.set(failWriteAndReadPermit);
    }


    /**
     * Copies both holders as well, so changing a value on the clone does not change the original's
     * holders.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        FileServerMonitorConfig cloned = (FileServerMonitorConfig) super.clone();
        cloned.failWriteAndReadPermit = (Conf<Integer>) failWriteAndReadPermit.clone();
        cloned.messageInterval = (Conf<Long>) messageInterval.clone();
        return cloned;
    }
}
