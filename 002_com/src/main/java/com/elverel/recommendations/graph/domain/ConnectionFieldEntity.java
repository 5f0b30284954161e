/*
 * Maps one column of a table that is used in joins; join expressions point to it as their left or
 * right field.
 */
package com.elverel.recommendations.graph.domain;

import com.elverel.recommendations.graph.GraphParameters;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The field in the table that is used in joins.
 */
@Entity
@Table(name = "CONNECTION_FIELDS", schema = GraphParameters.SCHEMA_NAME)
public class ConnectionFieldEntity {

    // Primary Key.
    @Id
    @SequenceGenerator(name = "ConnectionFieldsSeq",
                       sequenceName = "connection_fields_id_seq",
                       schema = GraphParameters.SCHEMA_NAME,
                       allocationSize = 1)
    @GeneratedValue(generator = "ConnectionFieldsSeq")
    @Column(name = "ID")
    private int id;

    /**
     * Owning side of the link to the table; setTable only sets this field and does not call into
     * the table.
     */
    @ManyToOne
    @JoinColumn(name = "REC_CONNECTION_TABLES_ID")
    private TableEntity table;

    // Columns.
    @Column(name = "COLUMN_NAME", nullable = false)
    private String columnName;

    public TableEntity getTable() { return this.table; }

    public void setTable(TableEntity table) { this.table = table; }

    public String getColumnName() { return this.columnName; }

    /**
     * The column is NOT NULL, so a field must get a column name before it is flushed.
     */
    public void setColumnName(String columnName) { this.columnName = columnName; }

}
