// Stand-in for the platform's analysis date helpers.
package com.fr.analysis.cloud;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the analysis date helpers: the bounds of the previous day in local time.
 */
public class DateUtils {

    /**
     * Yesterday at 00:00:00.000.
     */
    public static Date getPrevDayFirst() {
        Calendar calendar = dayStart(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    /**
     * Yesterday at 23:59:59.999.
     */
    public static Date getPrevDayLast() {
        return new Date(dayStart(new Date()).getTimeInMillis() - 1L);
    }

    static Calendar dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
