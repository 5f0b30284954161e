/*
 * JPA entity for one condition of a join: an operation applied to a left and a right connection
 * field. setJoin keeps the owning join's expression set in step by calling back into it. New left
 * and right fields are persisted together with the expression through the cascade.
 */
package com.elverel.recommendations.graph.domain;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "JOIN_EXPRESSIONS", schema = RecommendationsSchema.NAME)
public class RecommendationsJoinExpressionEntity {
    @Id
    @SequenceGenerator(name = "JoinExpressionsSeq", sequenceName = RecommendationsSchema.NAME + ".join_expressions_id_seq", allocationSize = 1)
    @GeneratedValue(generator = "JoinExpressionsSeq")
    @Column(name = "ID")
    private int id;

    @ManyToOne
    @JoinColumn(name = "REC_JOINS_ID")
    private RecommendationsJoinEntity join;

    /**
     * nullable = false: the operation must be set before the entity is flushed.
     */
    @Column(name = "OPERATION", nullable = false)
    private String operation;

    /**
     * Cascade PERSIST saves a new left field along with this expression, and the same applies to
     * the right field below.
     */
    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "LEFT_REC_CONNECTION_FIELDS_ID")
    private RecommendationsConnectionFieldEntity leftField;

    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "RIGHT_REC_CONNECTION_FIELDS_ID")
    private RecommendationsConnectionFieldEntity rightField;

    public RecommendationsJoinEntity getJoin() {
        return this.join;
    }

    /**
     * Trace: setJoin(j) assigns j, then j.addJoinExpressionEntity(this) adds this and calls
     * setJoin again, which reassigns j and calls add once more; that call finds this already
     * present and returns. Null is not accepted.
     */
    public void setJoin(RecommendationsJoinEntity join) {
        this.join = join;
        join.addJoinExpressionEntity(this);
    }

    public String getOperation() {
        return this.operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public RecommendationsConnectionFieldEntity getLeftField() {
        return this.leftField;
    }

    public void setLeftField(RecommendationsConnectionFieldEntity leftField) {
        this.leftField = leftField;
    }

    public RecommendationsConnectionFieldEntity getRightField() {
        return this.rightField;
    }

    public void setRightField(RecommendationsConnectionFieldEntity rightField) {
        this.rightField = rightField;
    }
}
