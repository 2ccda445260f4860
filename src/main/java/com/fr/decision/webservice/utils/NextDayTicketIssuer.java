package com.fr.decision.webservice.utils;

import java.util.Calendar;

/**
 * Gives out the calls of a day: the count starts again at midnight.
 */
public class NextDayTicketIssuer {

    /**
     * The time (milliseconds) at which the count of the current day ends.
     */
    public long nextIssueTime(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // The day is added before the fields are cleared. The last day of a month rolls into the
        // first of the next, in the default time zone.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
