package com.elverel.recommendations.ml.associations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A table join in a model. Captures metadata about the database join, such as
 * the tables on each side of the join, its operator and its expressions. This
 * class overrides {@link #equals(Object)} and {@link #hashCode()}.
 */
class TableJoin {
    /**
     * The supported join operators.
     */
    enum Operator {
        /**
         * fromString matches these strings exactly, and UNKNOWN doubles as the result for any
         * unmatched input.
         */
        INNER_JOIN("inner"),
        LEFT_OUTER_JOIN("left"),
        RIGHT_OUTER_JOIN("right"),
        FULL_OUTER_JOIN("full"),
        UNKNOWN("");

        private final String m_representation;

        private Operator(String representation) {
            m_representation = representation;
        }

        /**
         * Get the representation of the associated {@link Operator}.
         * 
         * @return The Tableau-defined representation (i.e. left, right, inner,
         *         etc.).
         */
        String representation() {
            return m_representation;
        }

        /**
         * Maps a string representation to the correct {@link Operator} enum
         * value.
         * 
         * @param representation A Tableau-defined representation of the
         *            operator (i.e. left, right, inner, etc.).
         * @return The {@link Operator} value associated with the given
         *         representation.
         */
        static Operator fromString(String representation) {
            // Matching is case-sensitive, and null or unrecognized input yields UNKNOWN rather
            // than an exception.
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
         *         The operator that inverts the other {@link TableJoin}, also
         *         by
         *         inverting the ordering of the tables it joins.
         */
        private Operator invert() {
            // Only the outer joins depend on side, so they swap. Inner, full and UNKNOWN read the
            // same either way.
            switch (this) {
            case LEFT_OUTER_JOIN:
                return RIGHT_OUTER_JOIN;
            case RIGHT_OUTER_JOIN:
                return LEFT_OUTER_JOIN;
            default:
                return this;
            }
        }
    }

    // indicates the table on the left side of the join
    @JsonProperty("leftTable")
    private String m_leftTable;

    // indicates the table on the right side of the join
    @JsonProperty("rightTable")
    private String m_rightTable;

    // the join operator
    @JsonProperty("operator")
    private Operator m_operator;

    // the join expressions
    @JsonProperty("expressions")
    private final Set<TableJoinExpression> m_expressions = new HashSet<>();

    // the score of the join - score has no impact on the equality of a join
    @JsonProperty("score")
    private int m_score;

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof TableJoin) {
            final TableJoin join = (TableJoin) o;
            // The score is excluded, so in a hash set a join that differs only in score counts as
            // a duplicate.
            return equals(m_leftTable, join.m_leftTable)
                    && equals(m_rightTable, join.m_rightTable)
                    && equals(m_operator, join.m_operator)
                    && m_expressions.equals(join.m_expressions);
        }

        return false;
    }

    private static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // the score is left out so equal joins hash equally
        int hashCode = 3 * m_expressions.hashCode();
        // Null fields add nothing to the hash, which matches the null-safe equality above.
        if (m_leftTable != null) {
            hashCode += 5 * m_leftTable.hashCode();
        }
        if (m_rightTable != null) {
            hashCode += 7 * m_rightTable.hashCode();
        }
        if (m_operator != null) {
            hashCode += 11 * m_operator.hashCode();
        }
        return hashCode;
    }

    /**
     * Gets the table on the left side of the join.
     * 
     * @return A table name.
     */
    public String getLeftTable() {
        return m_leftTable;
    }

    /**
     * Sets the table on the left side of the join.
     * 
     * @param leftTable A table name.
     */
    public void setLeftTable(String leftTable) {
        m_leftTable = leftTable;
    }

    /**
     * Gets the table on the right side of the join.
     * 
     * @return A table name.
     */
    public String getRightTable() {
        return m_rightTable;
    }

    /**
     * Sets the table on the right side of the join.
     * 
     * @param rightTable A table name.
     */
    public void setRightTable(String rightTable) {
        m_rightTable = rightTable;
    }

    /**
     * Gets the join operator for this join.
     * 
     * @return The type of join, as a value in the {@link Operator} enumeration.
     */
    public Operator getOperator() {
        return m_operator;
    }

    /**
     * Sets the join operator for this join.
     * 
     * @param operator The type of join, as a value in the {@link Operator}
     *            enumeration.
     */
    public void setOperator(Operator operator) {
        m_operator = operator;
    }

    /**
     * Gets a collection of join expressions that represent the join. The
     * collection cannot be modified.
     * 
     * @return An unordered collection of {@link TableJoinExpression}
     *         instances.
     */
    public Collection<TableJoinExpression> getExpressions() {
        // The returned collection is a read-only view, so it reflects later addExpression calls.
        return Collections.unmodifiableCollection(m_expressions);
    }

    /**
     * Adds a join expression.
     * 
     * @param expression The {@link TableJoinExpression} to add.
     */
    public void addExpression(TableJoinExpression expression) {
        // Expressions that are equal by field and operator collapse into one entry.
        m_expressions.add(expression);
    }

    /**
     * Gets the join score -- that is, the popularity score of the join.
     * 
     * @return The score, expressed as a zero-or-greater integer.
     */
    public int getScore() {
        return m_score;
    }

    /**
     * Sets the join score -- that is, the aggregated popularity score of the
     * join.
     * 
     * @param score The score, expressed as a zero-or-greater integer.
     */
    public void setScore(int score) {
        m_score = score;
    }

    /**
     * Normalizes the {@link TableJoin} according to the ordering of the tables
     * in the table join. If the join is already normalized, the join is
     * returned as-is.
     */
    public TableJoin normalize() {
        // Throws if either table name is null. After this call, the left table is never
        // lexicographically greater than the right. For example, orders LEFT customers becomes
        // customers RIGHT orders.
        return getLeftTable().compareTo(getRightTable()) > 0
                ? invert()
                : this;
    }

    /**
     * Inverts the ordering of the {@link TableJoin} and all associated join
     * expressions.
     */
    public TableJoin invert() {
        // A new join is built and this one is left unchanged. The score is copied as is.
        final TableJoin inverted = new TableJoin();
        inverted.setLeftTable(getRightTable());
        inverted.setRightTable(getLeftTable());
        // A null operator stays null.
        inverted.setOperator(getOperator() != null ? getOperator().invert() : null);
        inverted.setScore(getScore());
        // Expressions are inverted too, so their field sides keep matching the swapped table
        // sides.
        getExpressions().stream()
                .map(TableJoinExpression::invert)
                .forEach(inverted::addExpression);

        return inverted;
    }
}
