/*
 * Checks the month helpers of the data packs: isFutureMonth against the current month, and
 * getIncludedYearMonthBeans over ranges that cross a year end, hold a single month or run
 * backwards. text joins a list into "year-month" items separated by spaces for compact comparison.
 */
package com.fr.decision.webservice.utils;

import com.fr.decision.webservice.bean.config.CloudOperationMaintenanceTimeBean;
import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The month rules of the data packs: which months are in the future, and the months of a range.
 */
public class CloudOperationMaintenanceUtilsTest {

    @Test
    public void onlyMonthsAfterTheCurrentOneAreFuture() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so adding 1 gives the 1 to 12 month the beans take.
        int month = now.get(Calendar.MONTH) + 1;
        assertFalse(CloudOperationMaintenanceUtils.isFutureMonth(new CloudOperationMaintenanceTimeBean(year, month)));
        // In December month + 1 is 13, and in January month - 1 is 0; the beans get these values
        // unchanged.
        assertTrue(CloudOperationMaintenanceUtils.isFutureMonth(new CloudOperationMaintenanceTimeBean(year, month + 1)));
        assertFalse(CloudOperationMaintenanceUtils.isFutureMonth(new CloudOperationMaintenanceTimeBean(year, month - 1)));
        // Any month of the next year is in the future, and December of last year is not.
        assertTrue(CloudOperationMaintenanceUtils.isFutureMonth(new CloudOperationMaintenanceTimeBean(year + 1, 1)));
        assertFalse(CloudOperationMaintenanceUtils.isFutureMonth(new CloudOperationMaintenanceTimeBean(year - 1, 12)));
    }

    @Test
    public void rangeHoldsEveryMonthAcrossTheYearEnd() {
        // November to February across the year end gives 4 months, both ends included.
        List<CloudOperationMaintenanceTimeBean> months = CloudOperationMaintenanceUtils.getIncludedYearMonthBeans(
                new CloudOperationMaintenanceTimeBean(2023, 11), new CloudOperationMaintenanceTimeBean(2024, 2));
        assertEquals(4, months.size());
        assertEquals("2023-11 2023-12 2024-1 2024-2", text(months));
    }

    @Test
    public void singleMonthAndReversedRange() {
        CloudOperationMaintenanceTimeBean march = new CloudOperationMaintenanceTimeBean(2024, 3);
        assertEquals("2024-3", text(CloudOperationMaintenanceUtils.getIncludedYearMonthBeans(march, march)));
        // A range whose end comes before its start gives an empty list.
        assertTrue(CloudOperationMaintenanceUtils.getIncludedYearMonthBeans(march, new CloudOperationMaintenanceTimeBean(2024, 2)).isEmpty());
    }

    private static String text(List<CloudOperationMaintenanceTimeBean> months) {
        StringBuilder sb = new StringBuilder();
        for (CloudOperationMaintenanceTimeBean m : months) {
            // The space is added only before the second and later items.
            sb.append(sb.length() > 0 ? " " : "").append(m.getYear()).append('-').append(m.getMonth());
        }
        return sb.toString();
    }
}
