/*
 * Read-only entity for one table whose rows take part in an export. It holds the table's primary
 * key column, optional custom SQL, and the repository id columns and column transformations
 * attached to it, both loaded eagerly with the table. Equality, ordering and hashing rest on the
 * name alone, so two instances with the same name are equal and a sorted set keeps only one of
 * them. ExportableType relies on this ordering when it returns its tables as a sorted copy.
 */
package com.elverel.domain.export.entity;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Immutable;

@Entity
@Immutable
@Table(name = "exportable_tables")
public class ExportableTable implements Serializable, Comparable<ExportableTable> {
    private Integer m_id;
    private String m_name;
    private String m_primaryKeyColumnName;
    private ExportableType m_exportableType;
    private String m_customSql;
    private Set<ExportableRepositoryIdColumn> m_exportableRepositoryIdColumns;
    private Set<ExportableColumnTransformation> m_exportableColumnTransformations;

    @Id
    public Integer getId() {
        return m_id;
    }

    private void setId(Integer id) {
        m_id = id;
    }

    public String getName() {
        return m_name;
    }

    private void setName(String name) {
        this.m_name = name;
    }

    public void setPrimaryKeyColumnName(String primaryKeyColumnName) {
        this.m_primaryKeyColumnName = primaryKeyColumnName;
    }

    @Column(name = "primary_key_column_name")
    public String getPrimaryKeyColumnName() {
        return m_primaryKeyColumnName;
    }

    private void setExportableType(ExportableType eType) {
        m_exportableType = eType;
    }

    @ManyToOne
    @JoinColumn(name = "exportable_type_id", nullable = false)
    public ExportableType getExportableType() {
        return m_exportableType;
    }

    private void setCustomSql(String customSql) {
        m_customSql = customSql;
    }

    @Column(name = "custom_sql")
    public String getCustomSql() {
        return m_customSql;
    }

    /**
     * @return
     * true if this table has custom sql, false otherwise.
     */
    @Transient
    public boolean hasCustomSql() {
        // Only null means there is no custom SQL; an empty string still counts as present.
        return m_customSql != null;
    }

    private void setExportableRepositoryIdColumns(final Set<ExportableRepositoryIdColumn> erics) {
        m_exportableRepositoryIdColumns = erics;
    }

    /**
     * mappedBy names the exportableTable property on the child entity, so the child's
     * exportable_table_id column owns the link and this collection is only read.
     */
    @Immutable
    @OneToMany(mappedBy = "exportableTable", fetch = FetchType.EAGER)
    public Set<ExportableRepositoryIdColumn> getExportableRepositoryIdColumns() {
        return m_exportableRepositoryIdColumns;
    }

    @Immutable
    @OneToMany(mappedBy = "exportableTable", fetch = FetchType.EAGER)
    public Set<ExportableColumnTransformation> getExportableColumnTransformations() {
        return m_exportableColumnTransformations;
    }

    private void setExportableColumnTransformations(Set<ExportableColumnTransformation> columnTransformations) {
        m_exportableColumnTransformations = columnTransformations;
    }

    /**
     * Sorts by String.compareTo on the name, which is case-sensitive: "Sites" sorts before "sites"
     * because uppercase letters compare lower. A null name on either side throws
     * NullPointerException.
     */
    @Override
    final public int compareTo(final ExportableTable rhs) {
        return getName().compareTo(rhs.getName());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Equality goes through compareTo so it agrees with the order used in sorted sets; the id
        // is never compared.
        return compareTo((ExportableTable)obj) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes only the name, which keeps it in line with equals.
        return Objects.hash(getName());
    }
}
