package com.fr.decision.webservice.bean.config;

/**
 * The cloud operation and maintenance settings changed by a PUT: whether this month's data pack is
 * uploaded daily.
 */
public class CloudOperationMaintenanceBean {

    /**
     * False unless set.
     */
    private boolean autoUpload;

    public boolean isAutoUpload() {
        return autoUpload;
    }

    public void setAutoUpload(boolean autoUpload) {
        this.autoUpload = autoUpload;
    }
}
