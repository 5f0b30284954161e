package com.elverel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils
{
    private static final String TIMESTAMP_FORMAT = "yyyyMMddHHmmssSSS";

    private DateUtils()
    {
    }

    /** The date as digits only, for names of files, schemas and the like. */
    public static String getTimestamp(Date date)
    {
        return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).format(date);
    }

    /** The date moved by the number of days, which may be negative. */
    public static Date getNDaysFrom(Date date, int days)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /** The latest of the dates, or null when all are null. */
    public static Date getLatestDate(Date... dates)
    {
        Date latest = null;
        for (Date date : dates)
        {
            if (date != null && (latest == null || date.after(latest)))
            {
                latest = date;
            }
        }
        return latest;
    }

    /** The string read with the pattern in the default locale, or null when it does not parse. */
    public static Date stringToDate(String format, String dateString)
    {
        return stringToDate(format, dateString, Locale.getDefault());
    }

    /** The string read strictly with the pattern, or null when it does not parse. */
    public static Date stringToDate(String format, String dateString, Locale locale)
    {
        if (dateString == null)
        {
            return null;
        }
        SimpleDateFormat parser = new SimpleDateFormat(format, locale);
        parser.setLenient(false);
        try
        {
            return parser.parse(dateString.trim());
        }
        catch (ParseException e)
        {
            return null;
        }
    }
}
