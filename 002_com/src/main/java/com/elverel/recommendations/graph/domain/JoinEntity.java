/*
 * Maps one join of a connection, with its type and its join expressions, and keeps both links
 * two-way. Each setter calls the other side's adder, and the adders' contains checks end the
 * mutual calls.
 */
package com.elverel.recommendations.graph.domain;

import com.elverel.recommendations.graph.GraphParameters;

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

/**
 * An object representing a join within a connection.
 * A join has a type and is made up of join expressions.
 */
@Entity
@Table(name = "JOINS", schema = GraphParameters.SCHEMA_NAME)
public class JoinEntity {

    /**
     * Persisting a new join also persists the new expressions in this set.
     */
    @OneToMany(mappedBy = "join", cascade = CascadeType.PERSIST)
    private final Set<JoinExpressionEntity> joinExpressions = new HashSet<>();

    // Primary Key.
    @Id
    @SequenceGenerator(name = "JoinsSeq",
                       sequenceName = "joins_id_seq",
                       schema = GraphParameters.SCHEMA_NAME,
                       allocationSize = 1)
    @GeneratedValue(generator = "JoinsSeq")
    @Column(name = "ID")
    private int id;

    @Column(name = "JOIN_TYPE")
    private String joinType;

    @ManyToOne
    @JoinColumn(name = "REC_CONNECTIONS_ID")
    private ConnectionEntity connection;

    public JoinEntity() {
    }

    public ConnectionEntity getConnection() {
        return this.connection;
    }

    public void setConnection(ConnectionEntity connection) {
        // Requires a non-null connection. Its addJoin adds this join and calls back here once; the
        // second addJoin finds the join already present and returns.
        this.connection = connection;
        connection.addJoin(this);
    }

    public String getJoinType() {
        return this.joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public void addJoinExpressionEntity(final JoinExpressionEntity joinExpressionEntity) {
        // Skips an expression already held, which ends the cycle started by
        // JoinExpressionEntity.setJoin; the set uses identity, because neither class overrides
        // equals.
        if (joinExpressions.contains(joinExpressionEntity)) return;
        joinExpressions.add(joinExpressionEntity);
        joinExpressionEntity.setJoin(this);
    }

    public Set<JoinExpressionEntity> getJoinExpressions() {
        // Read-only view; add expressions through addJoinExpressionEntity.
        return Collections.unmodifiableSet(joinExpressions);
    }

}
