package com.elverel.domain.extracts.dataupdate.util;

/**
 * The operators of data update conditions: "and" and "or" join the conditions of their arguments,
 * "not" negates its one argument, and the others compare two operands (a target column, a source
 * column or a constant).
 */
public enum ConditionOperator {
    AND("and", "AND", true),
    OR("or", "OR", true),
    NOT("not", "NOT", false),
    EQ("eq", "=", false),
    NE("ne", "<>", false),
    GT("gt", ">", false),
    GTE("gte", ">=", false),
    LT("lt", "<", false),
    LTE("lte", "<=", false),
    IS("is", "IS NOT DISTINCT FROM", false),
    LIKE("like", "LIKE", false),
    NOT_LIKE("not_like", "NOT LIKE", false),
    HAS("has", "HAS", false);

    private final String m_op;
    private final String m_sqlText;
    private final boolean m_joinOperator;

    ConditionOperator(String op, String sqlText, boolean joinOperator) {
        m_op = op;
        m_sqlText = sqlText;
        m_joinOperator = joinOperator;
    }

    /**
     * The operator's name in data update requests, such as "eq".
     */
    public String getOp() {
        return m_op;
    }

    public String getSqlText() {
        return m_sqlText;
    }

    /**
     * Whether the operator joins the conditions of its arguments.
     */
    public boolean isJoinOperator() {
        return m_joinOperator;
    }

    /**
     * The operator of the given name, regardless of case.
     *
     * @throws IllegalArgumentException for a name no operator has
     */
    public static ConditionOperator of(String op) {
        for (ConditionOperator operator : values()) {
            if (operator.m_op.equalsIgnoreCase(op)) {
                return operator;
            }
        }
        throw new IllegalArgumentException("unknown condition operator " + op);
    }

    @Override
    public String toString() {
        return m_op;
    }
}
