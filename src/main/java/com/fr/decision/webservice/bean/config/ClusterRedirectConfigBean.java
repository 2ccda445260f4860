/*
 * Holds three integer settings for cluster redirects: a socket timeout, a maximum try count on
 * error status and a maximum block timeout. Each starts at 0, and the setters store any value,
 * negatives included, without checks; no units are stated here.
 */
package com.fr.decision.webservice.bean.config;

import com.fr.decision.webservice.bean.BaseBean;

public class ClusterRedirectConfigBean extends BaseBean {

    private static final long serialVersionUID = -8231130345632944645L;

    private int socketTimeout;
    private int maxErrorStatusTryTime;
    private int maxBlockTimeout;

    public ClusterRedirectConfigBean() {
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getMaxErrorStatusTryTime() {
        return maxErrorStatusTryTime;
    }

    public void setMaxErrorStatusTryTime(int maxErrorStatusTryTime) {
        this.maxErrorStatusTryTime = maxErrorStatusTryTime;
    }

    public int getMaxBlockTimeout() {
        return maxBlockTimeout;
    }

    public void setMaxBlockTimeout(int maxBlockTimeout) {
        this.maxBlockTimeout = maxBlockTimeout;
    }
}
