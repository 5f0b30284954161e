package com.elverel.domain;

import java.util.List;

public class FilterParams {
    public final boolean operatorAnd;
    public final List<FilterClause> clauses;

    public FilterParams(boolean operatorAnd, List<FilterClause> clauses) {
        // Only AND is accepted; false throws before any field is assigned.
        if(!operatorAnd) {
            throw new UnsupportedOperationException("operatorAnd must be True in FilterParams");
        }
        this.operatorAnd = operatorAnd;
        this.clauses = clauses;
    }
}
