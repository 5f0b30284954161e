/*
 * Tests one string value against filter clauses in memory. The FilterParams overload joins the
 * result of each clause with AND or OR, and the clause overload first checks that the clause
 * applies to the field, then applies its operator. Every test is a plain String operation, so
 * ordering is lexicographic and case-sensitive, and any case folding has to be done on both the
 * value and the clause before the call.
 */
package com.elverel.api.webclient.online.impl;

import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;

/**
 * Allows in-memory filtering of lists.
 */
public class FilterHelper
{
    public static boolean matches(FilterClause clause, String fieldShortName, String value)
    {
        // If they're both non-null and not equal, don't match
        if (null != fieldShortName && null != clause.fieldShortName && !fieldShortName.equals(clause.fieldShortName))
        {
            return false;
        }

        if (null == value)
        {
            // A missing value never matches
            return false;
        }

        switch(clause.operator)
        {
        case MATCHES:
            // MATCHES and HAS both test for a substring, not a pattern. For example, "Sales East"
            // contains "East".
            return value.contains(clause.value);

        case IN:
            // IN is an exact, case-sensitive match against any listed value. For example, "B"
            // against ["A", "B"] returns true on the second entry.
            for (String v : clause.values)
            {
                if (value.equals(v))
                {
                    return true;
                }
            }
            return false;

        case HAS:
            return value.contains(clause.value);

        case EQUALS:
            return value.equals(clause.value);

        case LESS_THAN:
            // Comparisons are lexicographic, so numbers held as strings do not order numerically:
            // "10".compareTo("9") is negative because '1' sorts before '9'.
            return value.compareTo(clause.value) < 0;

        case LESS_THAN_OR_EQUALS:
            return value.compareTo(clause.value) <= 0;

        case GREATER_THAN:
            return value.compareTo(clause.value) > 0;

        case GREATER_THAN_OR_EQUALS:
            return value.compareTo(clause.value) >= 0;

        default:
            return false;
        }
    }

    /**
     * With AND, an empty clause list returns true. With OR, an empty clause list returns false.
     */
    public static boolean matches(FilterParams filterParams, String fieldShortName, String value)
    {
        if (filterParams.operatorAnd)
        {
            for (FilterClause filter : filterParams.clauses)
            {
                // AND stops at the first clause that fails and OR stops at the first that passes,
                // so later clauses are not evaluated.
                if (!matches(filter, fieldShortName, value))
                {
                    return false;
                }
            }
            return true;
        }
        else // "or"
        {
            for (FilterClause filter : filterParams.clauses)
            {
                if (matches(filter, fieldShortName, value))
                {
                    return true;
                }
            }
            return false;
        }
    }
}
