package com.elverel.domain.online.remoteagents;

/**
 * Each value's string is the character formatFieldType places before, between, after or around the
 * values. Where it goes depends on the constant, not on the string.
 */
public enum CronSpecial {
    /**
     * An exact value for the associated field, with no special character.
     * E.g. a month:
     *
     * 0 0 0 0 <month> *
     */
    Exact(""),

    /**
     * Use of Every (*) for the specified unit. E.g, if used in the month
     * field, it means all months.
     *
     * 0 0 0 0
     <month> *
     */
    Every("*"),

    /**
     * Use of Any (?) for the specified unit. It is used when scheduling on
     * an specific day in a month (every month), hence **any** day of week,
     which is undetermined, is used.
     *
     * 0 0 0 15 * ?
     */
    Any("?"),

    /**
     * Use of a range between specified units. E.g, if used in the month
     * field, it means between two months.
     *
     * 0 0 0 0
     <month> 2-4
     */
    Range("-"),

    /**
     * 0 0 0 0
     <month> 2,4,6
     */
    Also(","),

    /* Increment: start/interval. E.g. 0/15 in the minutes field means
     * every 15 minutes starting at minute 0, i.e. 0,15,30,45.
     */
    Increment("/"),

    /**
     * Shares "L" with LastMonthDay. Here it follows the value.
     */
    LastWeekDay("L"), // day-of-week: <day-of-week>L, the last such weekday of the month

    /**
     * Here "L" precedes any value rather than following it.
     */
    LastMonthDay("L"), // day-of-month (e.g : last day of december : 0 0 0 L 12 ? )

    Weekday("W"),// day-of-month: nearest weekday

    /**
     * Takes n first, then an optional day-of-week written before "#".
     */
    Nth("#");   // day-of-week: <day-of-week>#<n>, the n-th such weekday of the month


    private final String m_value;

    private CronSpecial(String str) {
        m_value = str;
    }

    public String getStringValue() {
        return m_value;
    }
}
