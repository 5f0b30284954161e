/*
 * Pairs each alert notification frequency with a minute count and a lowercase label, and converts
 * back from either form. toInt and toString return the stored values, while fromString and fromInt
 * reverse them and return null for unmatched input.
 */
package com.elverel.api.rest.dataAlerts;

public enum DataAlertNotificationIntervals {
    /**
     * Once uses Integer.MAX_VALUE minutes; Daily is 24*60 = 1440 and Weekly 7*24*60 = 10080.
     */
    Once(                   Integer.MAX_VALUE,                  "once"),
    AsFrequentlyAsPossible( 0,                                  "frequently"),
    Hourly(                 60,                                 "hourly"),
    Daily(                  24 * 60,                            "daily"),
    Weekly(                 7 * 24 * 60,                        "weekly");

    private final int m_notificationInMinutes;
    private final String m_interval;

    private DataAlertNotificationIntervals(int notificationInMinutes, String interval) {
        m_notificationInMinutes = notificationInMinutes;
        m_interval = interval;
    }

    public int toInt() {
        return m_notificationInMinutes;
    }

    @Override public String toString() {
        return m_interval;
    }

    /**
     * Matching is exact and case-sensitive, so "Daily" yields null, and a null argument throws
     * NullPointerException in the string switch.
     */
    public static DataAlertNotificationIntervals fromString(String interval) {
        switch (interval) {
            case "frequently":
                return AsFrequentlyAsPossible;
            case "daily":
                return Daily;
            case "hourly":
                return Hourly;
            case "once":
                return Once;
            case "weekly":
                return Weekly;
            default: return null;
        }
    }

    /**
     * Only the five stored minute counts match, so 120 returns null rather than the nearest
     * interval.
     */
    public static DataAlertNotificationIntervals fromInt(int interval) {
        switch (interval) {
            case 0: return AsFrequentlyAsPossible;
            case 60: return Hourly;
            case 24*60: return Daily;
            case 7*24*60: return Weekly;
            case Integer.MAX_VALUE: return Once;
            default: return null;
        }
    }
}
