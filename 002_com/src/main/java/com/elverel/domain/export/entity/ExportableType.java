/*
 * Read-only entity that groups the exportable, importable and import-mappable tables belonging to
 * one kind of export, identified by a stored name mapped to ExportableTypeName. All three child
 * sets load eagerly through their exportableType back-reference. The first two are handed out as
 * sorted immutable copies, while the import-mappable set is returned as held.
 */
package com.elverel.domain.export.entity;

import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Immutable;

@Entity
@Immutable
@Table(name = "exportable_types")
public class ExportableType implements Serializable {
    /**
     * SITE, stored as "site", is the only type name defined.
     */
    public enum ExportableTypeName {
        SITE("site");

        private final String m_name;

        private ExportableTypeName(String name) {
            m_name = name;
        }

        public String getName() {
            return m_name;
        }
    }

    /**
     * Filled at class load from every constant, so "site" maps to SITE; any other string finds
     * nothing.
     */
    private static final Map<String, ExportableTypeName> NAMES_MAP = Maps.newHashMap();
    static {
        for (ExportableTypeName eTypeName : ExportableTypeName.values()) {
            NAMES_MAP.put(eTypeName.getName(), eTypeName);
        }
    }

    private Integer m_id;
    private ExportableTypeName m_name;
    private Set<ExportableTable> m_exportableTables;
    private Set<ImportableTable> m_importableTables;
    private Set<ImportMappableTable> m_importMappableTables;

    /**
     * Returns null, not an exception, for a name with no matching constant.
     */
    public static ExportableTypeName getExportableTypeName(String name){
        return NAMES_MAP.get(name);
    }

    @Transient
    public ExportableTypeName getName() {
        return m_name;
    }

    /**
     * The persisted name column is read and written through this private pair, while the transient
     * getName above hands out the enum.
     */
    @Column(name = "name")
    private String getNameString() {
        return m_name.getName();
    }

    /**
     * A string with no matching constant leaves m_name null here, unlike
     * ExportableRepositoryIdColumn.setType, which throws.
     */
    private void setNameString(String name) {
        this.m_name = NAMES_MAP.get(name);
    }

    @Id
    public Integer getId() {
        return m_id;
    }

    private void setId(Integer id) {
        m_id = id;
    }

    /**
     * Sorting follows ExportableTable's name order, and the copy is rebuilt on each call; Guava's
     * immutable set throws on any change and on a null source set.
     */
    @Immutable
    @OneToMany(mappedBy = "exportableType", fetch = FetchType.EAGER)
    public Set<ExportableTable> getExportableTables() {
        // Returned as an immutable sorted copy.
        return ImmutableSortedSet.copyOf(m_exportableTables);
    }

    private void setExportableTables(final Set<ExportableTable> ets) {
        m_exportableTables = ets;
    }

    @Immutable
    @OneToMany(mappedBy = "exportableType", fetch = FetchType.EAGER)
    public Set<ImportableTable> getImportableTables() {
        // Returned as an immutable sorted copy.
        return ImmutableSortedSet.copyOf(m_importableTables);
    }

    private void setImportableTables(final Set<ImportableTable> its) {
        m_importableTables = its;
    }

    /**
     * Unlike the two getters above, this returns the mapped set itself, unsorted and not copied.
     */
    @Immutable
    @OneToMany(mappedBy = "exportableType", fetch = FetchType.EAGER)
    public Set<ImportMappableTable> getImportMappableTables() {
        return m_importMappableTables;
    }

    private void setImportMappableTables(final Set<ImportMappableTable> imts) {
        m_importMappableTables = imts;
    }
}
