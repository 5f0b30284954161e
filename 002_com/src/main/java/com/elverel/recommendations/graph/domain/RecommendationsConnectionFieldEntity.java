/*
 * JPA entity for one row of recommendations.CONNECTION_FIELDS: a required column name linked
 * many-to-one to a table entity. setTable only sets this side of the link.
 */
package com.elverel.recommendations.graph.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "CONNECTION_FIELDS", schema = "recommendations")
public class RecommendationsConnectionFieldEntity {

    /**
     * allocationSize 1 means each insert takes the next sequence value. The id stays 0 until the
     * entity is persisted.
     */
    @Id
    @SequenceGenerator(
            name = "ConnectionFieldsSeq",
            sequenceName = "recommendations.connection_fields_id_seq",
            allocationSize = 1
    )
    @GeneratedValue(generator = "ConnectionFieldsSeq")
    @Column(name = "ID")
    private int id;

    @ManyToOne
    @JoinColumn(name = "REC_CONNECTION_TABLES_ID")
    private RecommendationsTableEntity table;

    /**
     * nullable=false, so a column name must be set before persisting.
     */
    @Column(name = "COLUMN_NAME", nullable = false)
    private String columnName;

    public RecommendationsConnectionFieldEntity() {
    }

    public RecommendationsTableEntity getTable() {
        return table;
    }

    public void setTable(RecommendationsTableEntity table) {
        this.table = table;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
}
