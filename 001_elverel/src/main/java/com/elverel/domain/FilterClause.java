package com.elverel.domain;

import java.util.List;

public class FilterClause {
    public enum Operator {
        MATCHES,
        IN,
        HAS,
        EQUALS,
        LESS_THAN,
        LESS_THAN_OR_EQUALS,
        GREATER_THAN,
        GREATER_THAN_OR_EQUALS;
    }

    public final String fieldShortName;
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
        this.operator = operator;
        this.value = value;
        this.values = null;
    }

    /**
     * Multi-value clause; value stays null.
     */
    public FilterClause(String fieldShortName, Operator operator, List<String> values) {
        this.fieldShortName = fieldShortName;
        this.operator = operator;
        this.value = null;
        this.values = values;
    }

    public FilterClause(String fieldShortName, Operator operator, String value, List<String> values) {
        this.fieldShortName = fieldShortName;
        this.operator = operator;
        this.value = value;
        this.values = values;
    }

    /**
     * Clause with no field name that always uses MATCHES on the given value.
     */
    public FilterClause(String value) {
        this.fieldShortName = null;
        this.operator = Operator.MATCHES;
        this.value = value;
        this.values = null;
    }
}
