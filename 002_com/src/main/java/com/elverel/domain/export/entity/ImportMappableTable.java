/*
 * Read-only entity for one row of import_mappable_tables: a named table with its primary key
 * column, tied to one exportable type. The implicit foreign keys recorded against it load eagerly
 * with it. The class defines no equals, hashCode or ordering, so sets of these tables compare
 * members by object identity.
 */
package com.elverel.domain.export.entity;

import java.io.Serializable;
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

@Entity
@Immutable
@Table(name = "import_mappable_tables")
public class ImportMappableTable implements Serializable {
    private Integer m_id;
    private String m_name;
    private String m_primaryKeyColumnName;
    private ExportableType m_exportableType;
    private Set<ImportMappableTableImplicitFK> m_importMappableTableImplicitFKs;

    @Id
    public Integer getId() {
        return m_id;
    }

    private void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    private void setName(String name) {
        this.m_name = name;
    }

    private void setPrimaryKeyColumnName(String primaryKeyColumnName) {
        this.m_primaryKeyColumnName = primaryKeyColumnName;
    }

    @Column(name = "primary_key_column_name")
    public String getPrimaryKeyColumnName() {
        return m_primaryKeyColumnName;
    }

    private void setExportableType(ExportableType eType){
        m_exportableType = eType;
    }

    /**
     * The exportable type is required, since the join column cannot be null; ExportableType holds
     * the other side of this link.
     */
    @ManyToOne
    @JoinColumn(name = "exportable_type_id", nullable = false)
    public ExportableType getExportableType(){
        return m_exportableType;
    }

    private void setImportMappableTableImplicitFKs(final Set<ImportMappableTableImplicitFK> imtifks) {
        m_importMappableTableImplicitFKs = imtifks;
    }

    /**
     * mappedBy points at the importMappableTable property of ImportMappableTableImplicitFK, so
     * that entity holds the foreign key and this collection is only read.
     */
    @Immutable
    @OneToMany(mappedBy = "importMappableTable", fetch = FetchType.EAGER)
    public Set<ImportMappableTableImplicitFK> getImportMappableTableImplicitFKs() {
        return m_importMappableTableImplicitFKs;
    }
}
