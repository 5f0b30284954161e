/*
 * Maps a read-only row of importable_tables, giving a table name, its primary key column and the
 * exportable type it belongs to. The implicit foreign keys recorded for the table load eagerly
 * with it through the importableTable property of ImportableTableImplicitFK. Ordering, equality
 * and hashing all use the name alone, so sorted and hashed collections of tables agree with each
 * other.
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

import org.hibernate.annotations.Immutable;

/**
 * Represents a table that we can import into.
 */
@Entity
@Immutable
@Table(name = "importable_tables")
public class ImportableTable implements Serializable, Comparable<ImportableTable> {
    private Integer m_id;
    private String m_name;
    private String m_primaryKeyColumnName;
    private ExportableType m_exportableType;
    /**
     * Inverse side of the relation; the owning join column is importable_table_id on
     * ImportableTableImplicitFK.
     */
    private Set<ImportableTableImplicitFK> m_importableTableImplicitFKs;

    @Id
    public Integer getId() {
        return m_id;
    }

    @SuppressWarnings("unused") // Invoked via reflection
    private void setId(final Integer id) {
        m_id = id;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    @SuppressWarnings("unused") // Invoked via reflection
    private void setName(final String name) {
        m_name = name;
    }

    @SuppressWarnings("unused") // Invoked via reflection
    private void setPrimaryKeyColumnName(final String primaryKeyColumnName) {
        m_primaryKeyColumnName = primaryKeyColumnName;
    }

    @Column(name = "primary_key_column_name")
    public String getPrimaryKeyColumnName() {
        return m_primaryKeyColumnName;
    }

    @SuppressWarnings("unused") // Invoked via reflection
    private void setExportableType(ExportableType exportableType) {
        m_exportableType = exportableType;
    }

    /**
     * A table always belongs to exactly one exportable type, enforced by the non-null join column.
     */
    @ManyToOne
    @JoinColumn(name = "exportable_type_id", nullable = false)
    public ExportableType getExportableType() {
        return m_exportableType;
    }

    @SuppressWarnings("unused") // Invoked via reflection
    private void setImportableTableImplicitFKs(Set<ImportableTableImplicitFK> importableTableImplicitFKs) {
        m_importableTableImplicitFKs = importableTableImplicitFKs;
    }

    @Immutable
    @OneToMany(mappedBy = "importableTable", fetch = FetchType.EAGER)
    public Set<ImportableTableImplicitFK> getImportableTableImplicitFKs() {
        return m_importableTableImplicitFKs;
    }

    @Override
    public final int compareTo(ImportableTable o) {
        return getName().compareTo(o.getName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass() requires an exact class match, so an instance of a subclass never equals a
        // plain ImportableTable.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Equality goes by name, not id: two rows with ids 3 and 7 that are both named "users" are
        // equal.
        return compareTo((ImportableTable) o) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes only the name, matching equals, so equal tables always land in the same hash
        // bucket.
        return Objects.hash(getName());
    }
}
