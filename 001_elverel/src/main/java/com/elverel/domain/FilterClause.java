package com.elverel.domain;

import java.util.List;

public class FilterClause {
    public enum Operator {
        MATCHES("matches"),
        IN("in"),
        HAS("has"),
        EQUALS("eq"),
        /** Equality of the lower-cased field with the value. */
        CASE_INSENSITIVE_EQUALS("ieq"),
        LESS_THAN("lt"),
        LESS_THAN_OR_EQUALS("lte"),
        GREATER_THAN("gt"),
        GREATER_THAN_OR_EQUALS("gte"),
        NOT_EQUALS("ne"),
        NOT_IN("nin"),
        IS_NULL("null"),
        NOT_NULL("notNull"),
        LIKE("like");

        private final String m_shortName;

        Operator(String shortName) {
            m_shortName = shortName;
        }

        /**
         * The operator as filter expressions write it, e.g. "eq" or "gte".
         */
        public String getShortName() {
            return m_shortName;
        }
    }

    public final String fieldShortName;
    /**
     * Several fields compared as a row with the values (e.g. (a, b) > (1, 2)); null for a clause
     * on one field, which all the constructors here make.
     */
    public final List<String> fieldShortNames;
    public final Operator operator;
    /**
     * The only non-final field, so the single value can be rewritten after construction.
     */
    public String value;
    public final List<String> values;

    /**
     * Single-value clause; values stays null.
     */
    public FilterClause(String fieldShortName, Operator operator, String value) {
        this.fieldShortName = fieldShortName;
        this.fieldShortNames = null;
        this.operator = operator;
        this.value = value;
        this.values = null;
    }

    /**
     * Multi-value clause; value stays null.
     */
    public FilterClause(String fieldShortName, Operator operator, List<String> values) {
        this.fieldShortName = fieldShortName;
        this.fieldShortNames = null;
        this.operator = operator;
        this.value = null;
        this.values = values;
    }

    public FilterClause(String fieldShortName, Operator operator, String value, List<String> values) {
        this.fieldShortName = fieldShortName;
        this.fieldShortNames = null;
        this.operator = operator;
        this.value = value;
        this.values = values;
    }

    /**
     * Clause with no field name that always uses MATCHES on the given value.
     */
    public FilterClause(String value) {
        this.fieldShortName = null;
        this.fieldShortNames = null;
        this.operator = Operator.MATCHES;
        this.value = value;
        this.values = null;
    }

    /**
     * The same clause on another field.
     */
    public FilterClause copyFilterClause(String newFieldShortName) {
        return new FilterClause(newFieldShortName, operator, value, values);
    }

    /**
     * The operator of the given short name (e.g. "eq"), or null when there is none.
     */
    public static Operator getOperatorFromName(String shortName) {
        for (Operator operator : Operator.values()) {
            if (operator.getShortName().equals(shortName)) {
                return operator;
            }
        }
        return null;
    }
}
