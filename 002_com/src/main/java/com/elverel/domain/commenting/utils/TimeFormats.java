package com.elverel.domain.commenting.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public enum TimeFormats {
    /**
     * Milliseconds and a zone offset are required when parsing; an offset of Z is read as UTC.
     */
    ISO8601("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    ;

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private final String m_formatString;

    TimeFormats(final String formatString) {
        m_formatString = formatString;
    }

    /**
     * Interpret the provided {@link Date} in UTC and format it according to the current {@link TimeFormats}
     */
    public String formatDate(final Date date) {
        return formatDate(date, null);
    }

    /**
     * Interpret the provided {@link Date} with the specific timezone and format it according to the current {@link TimeFormats}
     */
    public String formatDate(final Date date, final TimeZone timeZone) {
        // A null date gives null rather than an exception.
        if (date == null) {
            return null;
        }
        // A new formatter on every call, because SimpleDateFormat is not thread-safe and this enum
        // constant is shared.
        final DateFormat dateFormat = new SimpleDateFormat(m_formatString);
        // A null time zone means UTC, which the one-argument overload relies on.
        if (timeZone == null) {
            dateFormat.setTimeZone(UTC);
        } else {
            dateFormat.setTimeZone(timeZone);
        }
        return dateFormat.format(date);
    }

    public Date parseDate(final String date) throws ParseException {
        final DateFormat dateFormat = new SimpleDateFormat(m_formatString);
        // The pattern requires an offset, so the offset in the text decides the instant.
        // DateFormat.parse may ignore trailing characters after a match.
        dateFormat.setTimeZone(UTC);
        return dateFormat.parse(date);
    }
}
