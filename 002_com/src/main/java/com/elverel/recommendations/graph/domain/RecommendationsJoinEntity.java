/*
 * JPA entity for a row of the JOINS table: a join type under a connection, plus a set of join
 * expressions. The join and its expressions point at each other, and addJoinExpressionEntity and
 * RecommendationsJoinExpressionEntity.setJoin call each other to keep both sides in step. The
 * contains check ends that mutual call after one round. Persisting a join also persists any new
 * expressions through the cascade.
 */
package com.elverel.recommendations.graph.domain;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "JOINS", schema = RecommendationsSchema.NAME)
public class RecommendationsJoinEntity implements Serializable {

    /**
     * The expression's join column owns the foreign key, so an expression is linked in the
     * database only through its join field.
     */
    @OneToMany(mappedBy = "join", cascade = CascadeType.PERSIST)
    private final Set<RecommendationsJoinExpressionEntity> joinExpressions = new HashSet<>();

    @Id
    @SequenceGenerator(name = "JoinsSeq", sequenceName = RecommendationsSchema.NAME + ".joins_id_seq", allocationSize = 1)
    @GeneratedValue(generator = "JoinsSeq")
    @Column(name = "ID")
    private int id;

    @Column(name = "JOIN_TYPE")
    private String joinType;

    @ManyToOne
    @JoinColumn(name = "REC_CONNECTIONS_ID")
    private RecommendationsConnectionEntity connection;

    public RecommendationsConnectionEntity getConnection() {
        return this.connection;
    }

    /**
     * Calls connection.addJoin after assigning the field, so null is not accepted here.
     */
    public void setConnection(RecommendationsConnectionEntity connection) {
        this.connection = connection;
        connection.addJoin(this);
    }

    public String getJoinType() {
        return this.joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    /**
     * Trace for a new expression e: e is not yet in the set, so it is added, then e.setJoin(this)
     * sets e.join and calls back here, where contains returns true and the chain stops. Adding
     * before setJoin is what stops infinite recursion; the expression entity does not override
     * equals, so contains compares by identity.
     */
    public void addJoinExpressionEntity(RecommendationsJoinExpressionEntity joinExpressionEntity) {
        if (joinExpressions.contains(joinExpressionEntity)) {
            return;
        }

        joinExpressions.add(joinExpressionEntity);
        joinExpressionEntity.setJoin(this);
    }

    public Set<RecommendationsJoinExpressionEntity> getJoinExpressions() {
        return Collections.unmodifiableSet(joinExpressions);
    }
}
