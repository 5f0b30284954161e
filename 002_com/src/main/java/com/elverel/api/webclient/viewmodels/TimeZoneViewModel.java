/*
 * One time zone entry with a display name, an identifier and a raw offset in minutes, all set at
 * construction.
 */
package com.elverel.api.webclient.viewmodels;

public class TimeZoneViewModel {

    private final String m_displayName;
    private final String m_timeZoneId;
    /**
     * Boxed, so the offset can be absent; a value of 330 means five and a half hours.
     */
    private final Integer m_timeZoneRawOffsetMinutes;

    public TimeZoneViewModel(final String displayName, final String timeZoneId, final Integer timeZoneRawOffsetMinutes) {
        m_displayName = displayName;
        m_timeZoneId = timeZoneId;
        m_timeZoneRawOffsetMinutes = timeZoneRawOffsetMinutes;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    public String getTimeZoneId() {
        return m_timeZoneId;
    }

    public Integer getTimeZoneRawOffsetMinutes() {
        return m_timeZoneRawOffsetMinutes;
    }

}
