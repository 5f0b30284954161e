package com.elverel.domain;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterParams {
    /**
     * No clauses; shared, so its clause list cannot be changed.
     */
    public static final FilterParams EMPTY = new FilterParams(true, Collections.emptyList());

    public final boolean operatorAnd;
    public final List<FilterClause> clauses;

    /**
     * Clauses that must all hold.
     */
    public FilterParams(List<FilterClause> clauses) {
        this(true, clauses);
    }

    /**
     * New params without clauses, to which clauses may be added.
     */
    public static FilterParams empty() {
        return new FilterParams(true, new ArrayList<>());
    }

    public FilterParams(boolean operatorAnd, List<FilterClause> clauses) {
        // Only AND is accepted; false throws before any field is assigned.
        if(!operatorAnd) {
            throw new UnsupportedOperationException("operatorAnd must be True in FilterParams");
        }
        this.operatorAnd = operatorAnd;
        this.clauses = clauses;
    }

    /**
     * The value of the EQUALS clause on the field, or null when there is none.
     */
    public String getEqualsValue(String fieldShortName) {
        FilterClause clause = findClause(fieldShortName, FilterClause.Operator.EQUALS);
        return clause == null ? null : clause.value;
    }

    /**
     * The value of the EQUALS clause on the field as an id, or null when there is none.
     *
     * @throws NumberFormatException if the value is not a number
     */
    public Integer getIdValue(String fieldShortName) {
        String value = getEqualsValue(fieldShortName);
        return value == null ? null : Integer.valueOf(value.trim());
    }

    /**
     * The values of the IN clause on the field, or null when there is none.
     */
    public List<String> getInValue(String fieldShortName) {
        FilterClause clause = findClause(fieldShortName, FilterClause.Operator.IN);
        if (clause == null) {
            return null;
        }
        if (clause.values != null) {
            return clause.values;
        }
        return clause.value == null ? Collections.emptyList() : Collections.singletonList(clause.value);
    }

    /**
     * The site the filter names with an EQUALS clause on "siteId", else the user's current site;
     * null when neither gives one.
     */
    public Integer getSiteId(IAuthenticatedUser user) {
        Integer siteId = getIdValue("siteId");
        if (siteId == null && user != null) {
            siteId = user.getSiteId();
        }
        return siteId;
    }

    /**
     * The value of the MATCHES clause on the field, or null when there is none.
     */
    public String getMatchValue(String fieldShortName) {
        FilterClause clause = findClause(fieldShortName, FilterClause.Operator.MATCHES);
        return clause == null ? null : clause.value;
    }

    private FilterClause findClause(String fieldShortName, FilterClause.Operator operator) {
        if (clauses == null) {
            return null;
        }
        for (FilterClause clause : clauses) {
            if (clause != null && clause.operator == operator && fieldShortName != null
                && fieldShortName.equals(clause.fieldShortName)) {
                return clause;
            }
        }
        return null;
    }
}
