package com.fr.decision.webservice.bean.config;

/**
 * A month of the cloud operation and maintenance data packs: the year and the month (1 to 12).
 */
public class CloudOperationMaintenanceTimeBean {

    /**
     * Set only by the constructor; there are no setters. The month is not range-checked, so 0 or
     * 13 passes through.
     */
    private int year;

    private int month;

    public CloudOperationMaintenanceTimeBean(int year, int month) {
        this.year = year;
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
}
