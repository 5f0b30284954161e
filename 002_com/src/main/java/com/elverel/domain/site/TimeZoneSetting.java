package com.elverel.domain.site;

/**
 * A site's time zone as a client sets it: either the server's default time zone, or a named zone.
 */
public final class TimeZoneSetting {
    private final String m_timeZone;
    private final boolean m_useDefaultTimeZone;

    private TimeZoneSetting(String timeZone, boolean useDefaultTimeZone) {
        m_timeZone = timeZone;
        m_useDefaultTimeZone = useDefaultTimeZone;
    }

    /**
     * With useDefaultTimeZone the zone is dropped (the site keeps no zone of its own); otherwise
     * the given zone id is kept as it is.
     */
    public static TimeZoneSetting fromClientValues(String timeZone, boolean useDefaultTimeZone) {
        return new TimeZoneSetting(useDefaultTimeZone ? null : timeZone, useDefaultTimeZone);
    }

    /** The zone id, or null when the default time zone is used. */
    public String getTimeZone() {
        return m_timeZone;
    }

    public boolean useDefaultTimeZone() {
        return m_useDefaultTimeZone;
    }
}
