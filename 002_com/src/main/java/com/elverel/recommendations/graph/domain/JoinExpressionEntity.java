/*
 * Maps one condition of a join, an operation between a left and a right connection field, together
 * with the join it belongs to. setJoin and the join's adder link both sides. Persisting an
 * expression also persists new left and right fields with it.
 */
package com.elverel.recommendations.graph.domain;

import com.elverel.recommendations.graph.GraphParameters;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Represents one expression of a join: a left field, an operation and a right field.
 */
@Entity
@Table(name = "JOIN_EXPRESSIONS", schema = GraphParameters.SCHEMA_NAME)
public class JoinExpressionEntity {

    // Primary Key.
    @Id
    @SequenceGenerator(name = "JoinExpressionsSeq",
                       sequenceName = "join_expressions_id_seq",
                       schema = GraphParameters.SCHEMA_NAME,
                       allocationSize = 1)
    @GeneratedValue(generator = "JoinExpressionsSeq")
    @Column(name = "ID")
    private int id;

    /**
     * Owning side of the join link, so REC_JOINS_ID is written from this field.
     */
    @ManyToOne
    @JoinColumn(name = "REC_JOINS_ID")
    private JoinEntity join;

    /**
     * NOT NULL column, so the operation must be set before flush.
     */
    @Column(name = "OPERATION", nullable = false)
    private String operation;

    /**
     * Cascade persist saves a new field together with this expression; the field holds no link
     * back to the expression.
     */
    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "LEFT_REC_CONNECTION_FIELDS_ID")
    private ConnectionFieldEntity leftField;

    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "RIGHT_REC_CONNECTION_FIELDS_ID")
    private ConnectionFieldEntity rightField;

    public JoinExpressionEntity() {}

    public JoinEntity getJoin() {
        return this.join;
    }

    public void setJoin(JoinEntity join) {
        // Requires a non-null join. The join's adder stores this expression and calls back here
        // once, and its contains check stops the second round.
        this.join = join;
        join.addJoinExpressionEntity(this);
    }

    public String getOperation() {
        return this.operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public ConnectionFieldEntity getLeftField() {
        return this.leftField;
    }

    public void setLeftField(ConnectionFieldEntity leftField) {
        this.leftField = leftField;
    }

    public ConnectionFieldEntity getRightField() {
        return this.rightField;
    }

    public void setRightField(ConnectionFieldEntity rightField) {
        this.rightField = rightField;
    }

}
