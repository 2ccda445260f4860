package com.fr.decision.webservice.bean.security;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * The rate limit of the requests: whether it is on, how many requests one unit time allows and
 * the unit time in seconds.
 */
public class AccessControlBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing here checks the numbers, so zero or negative values pass through as set. With count
     * 100 and unit time 60, up to 100 requests are allowed per 60 seconds.
     */
    private int rateLimitCount;

    private int rateLimitUnitTime;

    private boolean rateLimitEnabled;

    public int getRateLimitCount() {
        return rateLimitCount;
    }

    public void setRateLimitCount(int rateLimitCount) {
        this.rateLimitCount = rateLimitCount;
    }

    public int getRateLimitUnitTime() {
        return rateLimitUnitTime;
    }

    public void setRateLimitUnitTime(int rateLimitUnitTime) {
        this.rateLimitUnitTime = rateLimitUnitTime;
    }

    public boolean isRateLimitEnabled() {
        return rateLimitEnabled;
    }

    public void setRateLimitEnabled(boolean rateLimitEnabled) {
        this.rateLimitEnabled = rateLimitEnabled;
    }
}
