package com.elverel.recommendations.ml.associations;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A representation of a table join expression. An expression is defined by
 * two fields and an operator to compare the fields on the left and right.
 */
class TableJoinExpression {
    /**
     * The supported join expression operators.
     */
    enum Operator {
        /**
         * fromString matches these strings exactly, and UNKNOWN doubles as the result for any
         * unmatched input.
         */
        EQUALS("="),
        NOT_EQUALS("<>"),
        GREATER_THAN(">"),
        GREATER_THAN_OR_EQUAL(">="),
        LESS_THAN("<"),
        LESS_THAN_OR_EQUAL("<="),
        UNKNOWN("");

        private final String m_representation;

        private Operator(String representation) {
            m_representation = representation;
        }

        /**
         * Get the representation of the associated {@link Operator}.
         * 
         * @return The Tableau-defined representation (i.e. =, <>, >, etc.).
         */
        String representation() {
            return m_representation;
        }

        /**
         * Maps a string representation to the correct {@link Operator} enum
         * value.
         * 
         * @param representation A Tableau-defined representation of the
         *            operator (i.e. =, <>, >, etc.).
         * @return The {@link Operator} value associated with the given
         *         representation.
         */
        static Operator fromString(String representation) {
            // Null or unrecognized input yields UNKNOWN rather than an exception.
            for (Operator op : Operator.values()) {
                if (op.m_representation.equals(representation)) {
                    return op;
                }
            }

            return UNKNOWN;
        }

        /**
         * Invert the ordering of the {@link Operator}.
         * 
         * @return
         *         The operator that inverts the other {@link TableJoin}'s
         *         expression, also
         *         by inverting the ordering of the tables it joins.
         */
        private Operator invert() {
            // Swapping sides mirrors an ordering, since a > b holds exactly when b < a. Equality
            // and inequality are symmetric and stay as they are.
            switch (this) {
            case GREATER_THAN:
                return LESS_THAN;
            case LESS_THAN:
                return GREATER_THAN;
            case GREATER_THAN_OR_EQUAL:
                return LESS_THAN_OR_EQUAL;
            case LESS_THAN_OR_EQUAL:
                return GREATER_THAN_OR_EQUAL;
            default:
                return this;
            }
        }
    }

    // the indicated field on the left side of the join
    @JsonProperty("leftField")
    private String m_leftField;

    // the indicated field on the right side of the join
    @JsonProperty("rightField")
    private String m_rightField;

    // the join operator
    @JsonProperty("operator")
    private Operator m_operator;

    @Override
    public boolean equals(Object o) {
        // All three fields are compared null-safely, so two expressions with all fields null are
        // equal.
        if (o != null && o instanceof TableJoinExpression) {
            final TableJoinExpression expr = (TableJoinExpression) o;
            return equals(m_leftField, expr.m_leftField)
                    && equals(m_rightField, expr.m_rightField)
                    && equals(m_operator, expr.m_operator);
        }

        return false;
    }

    private static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Null fields add nothing here, so an expression with every field null hashes to 2,
        // consistent with equals.
        int hashCode = 2;
        if (m_leftField != null) {
            hashCode += 3 * m_leftField.hashCode();
        }
        if (m_rightField != null) {
            hashCode += 5 * m_rightField.hashCode();
        }
        if (m_operator != null) {
            hashCode += 7 * m_operator.hashCode();
        }

        return hashCode;
    }

    /**
     * Gets the field on the left side of the join.
     * 
     * @return The name of the field on the left side of the join.
     */
    public String getLeftField() {
        return m_leftField;
    }

    /**
     * Sets the field on the left side of the join.
     * 
     * @param leftField The name of the field on the left side of the join.
     */
    public void setLeftField(String leftField) {
        m_leftField = leftField;
    }

    /**
     * Gets the field on the right side of the join.
     * 
     * @return The name of the field on the right side of the join.
     */
    public String getRightField() {
        return m_rightField;
    }

    /**
     * Sets the field on the right side of the join.
     * 
     * @param rightField The name of the field on the right side of the join.
     */
    public void setRightField(String rightField) {
        m_rightField = rightField;
    }

    /**
     * Gets the join operator for this join expression.
     * 
     * @return The comparison, as a value in the {@link Operator} enumeration.
     */
    public Operator getOperator() {
        return m_operator;
    }

    /**
     * Sets the join operator for this join expression.
     * 
     * @param operator The comparison, as a value in the {@link Operator}
     *            enumeration.
     */
    public void setOperator(Operator operator) {
        m_operator = operator;
    }

    /**
     * Inverts the ordering of the {@link TableJoinExpression} such that the
     * left expression operand is now the right operand, and vice versa.
     */
    public TableJoinExpression invert() {
        // A new expression is returned and this one is unchanged. Inverting twice gives an
        // expression equal to the original.
        final TableJoinExpression inverted = new TableJoinExpression();
        inverted.setLeftField(getRightField());
        inverted.setRightField(getLeftField());
        // A null operator stays null.
        inverted.setOperator(getOperator() != null ? getOperator().invert() : null);
        return inverted;
    }
}
