package com.elverel.model.workgroup.util;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * Default builder class for cron expressions formed with values according to cron expression format
 * e.g. new CronExpressionBuilder().setField(CronField.HOUR, CronSpecial.Range, 3, 5).build();
 */
class CronExpressionBuilder {
    /**
     * The defaults build "0 * * * * ?", which fires at second 0 of every minute. Day-of-week
     * starts as Any ("?") so it does not clash with "*" in day-of-month.
     */
    private final Map<CronField, String> m_cronExp = new HashMap<CronField, String>() {
        {
            put(CronField.SECOND, "0");
            put(CronField.MINUTE, CronSpecial.Every.getStringValue());
            put(CronField.HOUR, CronSpecial.Every.getStringValue());
            put(CronField.DAY_OF_MONTH, CronSpecial.Every.getStringValue());
            put(CronField.MONTH, CronSpecial.Every.getStringValue());
            put(CronField.DAY_OF_WEEK, CronSpecial.Any.getStringValue());
        }
    };

    /**
     * Sets the value of a field in the cron expression
     */
    public CronExpressionBuilder setField(CronField field, CronSpecial type, Object ... values) {
        Preconditions.checkNotNull(field, "field cannot be null");
        Preconditions.checkNotNull(type, "field cannot be null");

        final String fieldValue = formatFieldType(type, values);
        // Setting the same field again overwrites the earlier value.
        m_cronExp.put(field, fieldValue);
        return this;
    }

    /**
     * Converts field type and values to a cron spec for the field
     */
    static String formatFieldType(CronSpecial type, Object ... values) {
        Preconditions.checkNotNull(type);

        StringBuilder finalFieldValue = new StringBuilder();
        final String cronSpecialChar = type.getStringValue();

        // per cron format, add the special character and values accordingly
        switch (type) {
            case Every:
            case Any:
                // values is varargs, so passing none gives an empty array and the check passes.
                Preconditions.checkArgument(values.length == 0, "Every and Any do not expect arguments ");
                finalFieldValue.append(cronSpecialChar);
                break;
            case Range:
                // For example, Range with (3, 5) yields "3-5".
                Preconditions.checkArgument(values.length == 2, "Range expects exactly 2 arguments");
                // values define the range
                finalFieldValue.append(values[0])
                               .append(cronSpecialChar)
                               .append(values[1]);
                break;
            case Also:
                // At least one value is required, so there is always a trailing "," for the delete
                // below to remove.
                Preconditions.checkArgument(values.length > 0, "Also expects at least 1 value");
                // additional values in a list
                for (Object val : values) {
                    finalFieldValue.append(val).append(cronSpecialChar);
                }
                // Remove final comma
                finalFieldValue.delete(finalFieldValue.length()-1, finalFieldValue.length());
                break;
            case Increment:
            case Nth:
                // increment/nth value always object 0
                Preconditions.checkArgument(values.length > 0 && values.length <= 2,
                                            "Increment/Nth expects only 1(incrValue/n-th) or 2(incrValue/n-th, start/day-of-week ) elements");
                // Argument order is reversed from the output. For example, Increment (5, 0) gives
                // "0/5", Increment (5) gives "/5", and Nth (2, 6) gives "6#2".
                if (values.length == 2) {
                    // start/range of interval
                    finalFieldValue.append(values[1]);
                }
                finalFieldValue.append(cronSpecialChar)
                               .append(values[0]);
                break;
            case LastMonthDay:
            case Exact:
            case Weekday:
                Preconditions.checkArgument(values.length == 1, "Exact/Weekday/LastMonthDay require a single argument ");
                // The special character comes first, except for Weekday. Exact maps to "", so Exact (7)
                // gives "7", LastMonthDay (3) gives "L3" and Weekday (15) gives "15W".
                if (type == CronSpecial.Weekday) {
                    finalFieldValue.append(values[0])
                                   .append(cronSpecialChar);
                } else {
                    finalFieldValue.append(cronSpecialChar)
                                   .append(values[0]);
                }
                break;
            default:
                // Only LastWeekDay reaches this branch, and it writes the value before "L", e.g.
                // (6) gives "6L". Any new constant would also land here.
                Preconditions.checkArgument(values.length == 1, "LastWeekDay requires 1 argument");
                finalFieldValue.append(values[0])
                               .append(cronSpecialChar);
                break;

        }
        return finalFieldValue.toString();
    }

    /**
     * Formats default or user-specified values into a cron expression in the order second, min, hour, day, month, day-of-week
     *
     * @return  valid string representation of a cron expression
     */
    public String build() {
        StringBuilder cronExp = new StringBuilder();
        // Fields are joined in a fixed order, separated by single spaces. Values are appended via
        // their toString().
        cronExp.append(m_cronExp.get(CronField.SECOND))
               .append(" ")
               .append(m_cronExp.get(CronField.MINUTE))
               .append(" ")
               .append(m_cronExp.get(CronField.HOUR))
               .append(" ")
               .append(m_cronExp.get(CronField.DAY_OF_MONTH))
               .append(" ")
               .append(m_cronExp.get(CronField.MONTH))
               .append(" ")
               .append(m_cronExp.get(CronField.DAY_OF_WEEK));
        return cronExp.toString();
    }
}
