/*
 * Builds six-field Quartz cron strings that start with seconds. A new builder produces "0 * * * *
 * ?", meaning every minute at second 0. setField replaces one field with text that formatFieldType
 * builds from a CronSpecial and its values, and build joins the six fields in fixed order. Only
 * the number of arguments is validated, through Guava Preconditions; value ranges are not.
 */
package com.elverel.domain.online.remoteagents;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple class to build cron expressions for quartz
 *
 *
 *          seconds      0-59      , - * /
 *          minutes      0-59      , - * /
 *          hours        0-23      , - * /
 *          day of month 1-31      , - * ? / L W
 *          month        1-12      , - * /
 *          day of week  1-7 or SUN-SAT , - * ? / L #
 *
 */
class CronExpressionBuilder {

    /**
     * Every field starts with a default, so build never writes "null". Day of week defaults to "?"
     * because Quartz requires one of day-of-month and day-of-week to be "?", and day of month
     * defaults to "*".
     */
    private final Map<CronField, String> m_cronExp = new HashMap<CronField, String>() {{
        put(CronField.SECOND, "0");
        put(CronField.MINUTE, CronSpecial.Every.getStringValue());
        put(CronField.HOUR, CronSpecial.Every.getStringValue());
        put(CronField.DAY_OF_MONTH, CronSpecial.Every.getStringValue());
        put(CronField.MONTH, CronSpecial.Every.getStringValue());
        put(CronField.DAY_OF_WEEK, CronSpecial.Any.getStringValue());
    }};

    /**
     * Set one of the cron expression fields. The values must conform to what each cron special
     * expects.
     *
     * @param field The field to set: SECOND/MINUTE/HOUR/DAY_OF_MONTH/MONTH/DAY_OF_WEEK
     * @param type The type of the value. See {@link CronSpecial}
     * @param values The value/s to add
     * @return this builder
     */
    public CronExpressionBuilder setField(CronField field, CronSpecial type, Object... values) {
        // checkNotNull throws NullPointerException, so a null field or type fails before the map
        // changes.
        checkNotNull(field, "field cannot be null");
        checkNotNull(type, "field cannot be null");

        // Formatting happens before the put, so an IllegalArgumentException leaves the field's
        // previous value in place.
        String fieldValue = formatFieldType(type, values);
        m_cronExp.put(field, fieldValue);

        return this;
    }

    /**
     * Values are appended with StringBuilder.append(Object), so any type works through its
     * toString. For example, Exact with 75 yields "75" with no range check.
     */
    static String formatFieldType(CronSpecial type, Object... values) {
        checkNotNull(type);
        StringBuilder finalFieldValue = new StringBuilder();
        final String cronSpecialChar = type.getStringValue();

        switch (type) {
            case Every:
            case Any: {
                checkArgument(values.length == 0, "Every and Any do not expect arguments ");
                finalFieldValue.append(cronSpecialChar);
                break;
            }
            case Exact:
            case Weekday:
            case LastMonthDay: {
                checkArgument(values.length == 1, "Exact/Weekday/LastMonthDay require a single argument ");
                // Weekday writes the value before "W", e.g. (15) gives "15W".
                if (type == CronSpecial.Weekday) {
                    finalFieldValue.append(values[0]).append(cronSpecialChar);
                } else {
                    // Exact has an empty marker, so (5) gives "5"; LastMonthDay puts "L" before
                    // the value.
                    finalFieldValue.append(cronSpecialChar).append(values[0]);
                }
                break;
            }
            case Range: {
                checkArgument(values.length == 2, "Range expects exactly 2 arguments");
                // Range with (2, 4) gives "2-4".
                finalFieldValue.append(values[0]).append(cronSpecialChar).append(values[1]);
                break;
            }
            case Also: {
                checkArgument(values.length > 0, "Also expects at least 1 value");
                // group (elem1,elem2,...,elemN)
                for (Object val : values) {
                    // With (2, 4, 6) the loop produces "2,4,6,". The delete below then drops the
                    // trailing comma, which the length check above guarantees exists.
                    finalFieldValue.append(val).append(cronSpecialChar);
                }
                finalFieldValue.delete(finalFieldValue.length() - 1, finalFieldValue.length());
                break;
            }
            case Increment: // [start]/incrValue
            case Nth: {     // [day-of-week]#n-th
                checkArgument(values.length > 0 && values.length <= 2, "Increment/Nth expects only " +
                        "1(incrValue/n-th) or 2(incrValue/n-th, start/day-of-week ) elements");
                // The arguments are reversed relative to the output: values[0] is the interval or
                // n-th and values[1] the start or weekday. Increment(15, 0) gives "0/15",
                // Increment(15) gives "/15", and Nth(3, 6) gives "6#3".
                if (values.length == 2) {
                    finalFieldValue.append(values[1]);
                }
                finalFieldValue.append(cronSpecialChar).append(values[0]);
                break;
            }
            case LastWeekDay:
            default: {
                // Every constant has its own case except LastWeekDay, which lands here. For
                // example, (6) gives "6L".
                checkArgument(values.length == 1, "LastWeekDay requires 1 argument");
                finalFieldValue.append(values[0]).append(cronSpecialChar);
                break;
            }
        }

        return finalFieldValue.toString();
    }

    /**
     * Writes the fields in seconds, minutes, hours, day-of-month, month, day-of-week order. After
     * setField(MINUTE, Increment, 15, 0) it returns "0 0/15 * * * ?".
     */
    public String build() {
        StringBuilder cronExp = new StringBuilder();

        cronExp.append(m_cronExp.get(CronField.SECOND)).append(" ")
                .append(m_cronExp.get(CronField.MINUTE)).append(" ")
                .append(m_cronExp.get(CronField.HOUR)).append(" ")
                .append(m_cronExp.get(CronField.DAY_OF_MONTH)).append(" ")
                .append(m_cronExp.get(CronField.MONTH)).append(" ")
                .append(m_cronExp.get(CronField.DAY_OF_WEEK));

        return cronExp.toString();
    }
}
