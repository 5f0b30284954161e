/*
 * Maps a read-only row of importable_table_implicit_fks, which records a table and column that
 * refer to an importable table as an implicit foreign key, optionally with a discriminator column
 * name and value. Hibernate reads fields through the annotated getters and writes them through the
 * private setters. Each row is the owning side of the relation that ImportableTable exposes
 * through getImportableTableImplicitFKs.
 */
package com.elverel.domain.export.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * Represents an implicit foreign key on an importable table.
 */
@Entity
@Immutable
@Table(name = "importable_table_implicit_fks")
public class ImportableTableImplicitFK {
    private Integer m_id;
    private String m_tableName;
    private String m_columnName;
    private String m_discriminatorColumnName;
    private String m_discriminatorColumnValue;
    private ImportableTable m_importableTable;

    /**
     * The key is read from the row as stored; no generator is declared.
     */
    @Id
    public Integer getId() {
        return m_id;
    }

    /**
     * Private so only Hibernate sets the key, by reflection.
     */
    @SuppressWarnings("unused") // Invoked via reflection
    private void setId(final Integer id) {
        m_id = id;
    }

    @Column(name = "table_name")
    public String getTableName() {
        return m_tableName;
    }

    @SuppressWarnings("unused") // Invoked via reflection
    private void setTableName(final String tableName) {
        m_tableName = tableName;
    }

    @Column(name = "column_name")
    public String getColumnName() {
        return m_columnName;
    }

    @SuppressWarnings("unused") // Invoked via reflection
    private void setColumnName(final String columnName) {
        m_columnName = columnName;
    }

    @Column(name = "discriminator_column_name")
    public String getDiscriminatorColumnName() {
        return m_discriminatorColumnName;
    }

    @SuppressWarnings("unused") // Invoked via reflection
    private void setDiscriminatorColumnName(final String discriminatorColumnName) {
        m_discriminatorColumnName = discriminatorColumnName;
    }

    /**
     * Stored as a plain string alongside the discriminator column name; nothing in this class
     * validates either.
     */
    @Column(name = "discriminator_column_value")
    public String getDiscriminatorColumnValue() {
        return m_discriminatorColumnValue;
    }

    @SuppressWarnings("unused") // Invoked via reflection
    private void setDiscriminatorColumnValue(final String discriminatorColumnValue) {
        m_discriminatorColumnValue = discriminatorColumnValue;
    }

    /**
     * This join column is what mappedBy "importableTable" on ImportableTable refers to, and it
     * must never be null.
     */
    @ManyToOne
    @JoinColumn(name = "importable_table_id", nullable = false)
    public ImportableTable getImportableTable() {
        return m_importableTable;
    }

    @SuppressWarnings("unused") // Invoked via reflection
    private void setImportableTable(ImportableTable importableTable) {
        m_importableTable = importableTable;
    }
}
