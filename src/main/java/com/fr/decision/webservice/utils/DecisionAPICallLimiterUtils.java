package com.fr.decision.webservice.utils;

import com.fr.store.StateHubService;

import java.util.concurrent.TimeUnit;

/**
 * Limits how often an API may be called for a key (a receiver, say): not again within an
 * interval, and not more than a number of times in a period.
 */
public class DecisionAPICallLimiterUtils {

    private DecisionAPICallLimiterUtils() {
    }

    /**
     * Refuses a call made within the interval after the last one.
     */
    public static void callFreqCheck(String key, TimeUnit unit, long interval) {
        StateHubService service = DecisionStatusService.apiCallLimitService();
        // Any entry under the key marks a call within the interval, whatever its value.
        if (service.get(key) != null) {
            throw new APICallLimitException();
        }
        // The entry expires after the interval, and that lets the next call through.
        service.put(key, Boolean.TRUE, unit.toMillis(interval));
    }

    /**
     * Refuses a call beyond the maximum in the period; the issuer ends the period at the next day.
     */
    public static void callMaxCheck(String key, long max, TimeUnit unit, long period, NextDayTicketIssuer issuer) {
        StateHubService service = DecisionStatusService.apiCallLimitService();
        Long count = service.get(key);
        long now = System.currentTimeMillis();
        // With an issuer the entry lives until the next midnight and the period is not used. For
        // example, a call at 23:00 gets one hour.
        long timeout = issuer == null ? unit.toMillis(period) : issuer.nextIssueTime(now) - now;
        // A missing or expired entry starts the count at 1. With max 3, the fourth call in the
        // period is refused.
        long next = count == null ? 1L : count + 1L;
        if (next > max) {
            throw new APICallLimitException();
        }
        // A refused call writes nothing, so the count stays at the maximum until the entry
        // expires.
        service.put(key, next, timeout);
    }

    /**
     * A call refused by a limit.
     */
    public static class APICallLimitException extends com.fr.intelligence.IntelligenceLocalizedException {

        public APICallLimitException() {
            super("Dec-Error_API_Call_Limit", "Dec-Error_API_Call_Limit");
        }

        @Override
        public String errorCode() {
            // The error code the client gets for a call refused by a limit.
            return "21300028";
        }
    }
}
