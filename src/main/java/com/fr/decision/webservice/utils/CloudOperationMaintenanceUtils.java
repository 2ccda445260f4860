package com.fr.decision.webservice.utils;

import com.fr.decision.webservice.bean.config.CloudOperationMaintenanceTimeBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The month rules of the cloud operation and maintenance data packs, in local time. A month
 * outside 1 to 12 counts on from the year given (month 13 of 2024 is January 2025).
 */
public class CloudOperationMaintenanceUtils {

    private static final int MONTHS = 12;

    /**
     * Whether the month comes after the current month.
     */
    public static boolean isFutureMonth(CloudOperationMaintenanceTimeBean time) {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, as index does. For example, March 2024 is 2024 * 12 + 2 =
        // 24290.
        return index(time) > now.get(Calendar.YEAR) * MONTHS + now.get(Calendar.MONTH);
    }

    /**
     * Every month from start to end, both included, in order; none when start comes after end.
     */
    public static List<CloudOperationMaintenanceTimeBean> getIncludedYearMonthBeans(CloudOperationMaintenanceTimeBean start,
                                                                                   CloudOperationMaintenanceTimeBean end) {
        List<CloudOperationMaintenanceTimeBean> list = new ArrayList<CloudOperationMaintenanceTimeBean>();
        // Start after end gives no pass at all, so the list is empty.
        for (int i = index(start); i <= index(end); i++) {
            // floorDiv and floorMod turn an index back into a year and a month from 1 to 12, below
            // zero too. For example, 24300 gives year 2025, month 1.
            list.add(new CloudOperationMaintenanceTimeBean(Math.floorDiv(i, MONTHS), Math.floorMod(i, MONTHS) + 1));
        }
        return list;
    }

    /**
     * Months since year 0, January being 0.
     */
    private static int index(CloudOperationMaintenanceTimeBean time) {
        // Month 13 of 2024 gives 2024 * 12 + 13 - 1 = 24300, the same as January 2025.
        return time.getYear() * MONTHS + time.getMonth() - 1;
    }
}
