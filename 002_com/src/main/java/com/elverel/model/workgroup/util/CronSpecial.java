package com.elverel.model.workgroup.util;

/**
 * Class representing special characters in a cron expression
 *
 Special characters
 ------------------
 Notes                                       Special characters            Mandatory   Allowed values      Allowed special characters
                                             Asterisk ( * )                YES         all                 * , - /
                                             Question mark ( ? )           YES         Month Day, Weekday  ?
                                             Hyphen ( - )                  NO          all                 , - * / LW
                                             Comma ( , )                   NO          all                 * , - /
                                             Slash ( / )                   NO          all                 * ? - , /
                                             L ( L )                       NO          Month Day           LW
                                                                           NO          Weekday             L#
                                             W ( W )                       NO          Month Day           W *
                                             hash ( # )                    NO          Weekday             L#

 */
public enum CronSpecial {
    /**
     * Exact maps to an empty string, so formatting it emits only the value.
     */
    Exact(""),          // single value
    Every("*"),         // Every value
    Any("?"),           // Any value. DAY-OF-MONTH, DAY-OF-WEEK interchangeable
    Range("-"),         // start-end or start-every-increment=n e.g. 3-5
    Also(","),          // list of additional values. e.g. 3, 5, 6
    Increment("/"),     // optional start or range followed by increment-every-interval value e.g. 0-20/5
    /**
     * LastWeekDay and LastMonthDay share "L". The formatter tells them apart only by placement:
     * LastWeekDay puts the value before "L", LastMonthDay puts it after.
     */
    LastWeekDay("L"),
    LastMonthDay("L"),
    Weekday("W"),
    /**
     * The builder writes day-of-week then "#" then n, e.g. (2, 6) gives "6#2".
     */
    Nth("#");       // DAY-OF-WEEK

    private final String m_value;

    CronSpecial(String value) {
        m_value = value;
    }

    public String getStringValue() {
        return m_value;
    }

}
