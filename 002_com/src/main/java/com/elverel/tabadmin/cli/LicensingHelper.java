package com.elverel.tabadmin.cli;

import java.text.ParseException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Reads the dates of the licensing information, and names the licensing platform a server's
 * authorization to run is chosen from.
 */
public final class LicensingHelper {

    /** The platform of serverauthorizationtorun.choice: authorization to run, Flexera, or none chosen. */
    public enum AtrChoice {
        ATR("atr"),
        Flexera("flexera"),
        None("none");

        private final String m_name;

        AtrChoice(String name) {
            m_name = name;
        }

        /** The value as serverauthorizationtorun.choice holds it. */
        public String getName() {
            return m_name;
        }
    }

    private LicensingHelper() {
    }

    /**
     * The date of an ISO 8601 date and time with offset ("2024-05-01T00:00:00Z",
     * "2024-05-01T00:00:00+02:00").
     */
    public static Date getDateFromISO8601String(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("No date", 0);
        }
        try {
            return Date.from(OffsetDateTime.parse(date.trim(), DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant());
        } catch (DateTimeParseException e) {
            throw (ParseException) new ParseException(date, e.getErrorIndex()).initCause(e);
        }
    }
}
