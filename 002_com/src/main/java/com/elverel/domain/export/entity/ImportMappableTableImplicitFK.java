/*
 * Maps a read-only row of import_mappable_table_implicit_fks, which records a table and column
 * that refer to an import mappable table as an implicit foreign key, optionally with a
 * discriminator column name and value. Hibernate reads each field through the annotated getters
 * and writes it through the private setters, so the mapping lives on the getters. Each row points
 * back to one ImportMappableTable through a non-null join column.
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
 * Represents an implicit foreign key on an import mappable table.
 */
@Entity
@Immutable
@Table(name = "import_mappable_table_implicit_fks")
public class ImportMappableTableImplicitFK {
    private Integer m_id;
    private String m_tableName;
    private String m_columnName;
    private String m_discriminatorColumnName;
    private String m_discriminatorColumnValue;
    private ImportMappableTable m_importMappableTable;

    @Id
    public Integer getId() {
        return m_id;
    }

    /**
     * Private so application code cannot change the key; Hibernate still reaches it by reflection.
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

    /**
     * The discriminator name and value are stored as plain strings; nothing in this class checks
     * that they name a real column or value.
     */
    @Column(name = "discriminator_column_name")
    public String getDiscriminatorColumnName() {
        return m_discriminatorColumnName;
    }

    @SuppressWarnings("unused") // Invoked via reflection
    private void setDiscriminatorColumnName(final String discriminatorColumnName) {
        m_discriminatorColumnName = discriminatorColumnName;
    }

    @Column(name = "discriminator_column_value")
    public String getDiscriminatorColumnValue() {
        return m_discriminatorColumnValue;
    }

    @SuppressWarnings("unused") // Invoked via reflection
    private void setDiscriminatorColumnValue(final String discriminatorColumnValue) {
        m_discriminatorColumnValue = discriminatorColumnValue;
    }

    /**
     * nullable = false means a row cannot exist without its owning import mappable table.
     */
    @ManyToOne
    @JoinColumn(name = "import_mappable_table_id", nullable = false)
    public ImportMappableTable getImportMappableTable() {
        return m_importMappableTable;
    }

    @SuppressWarnings("unused") // Invoked via reflection
    private void setImportMappableTable(ImportMappableTable importMappableTable) {
        m_importMappableTable = importMappableTable;
    }
}
