/*
 * Read-only entity that marks a column of an exportable table as holding repository ids, with a
 * type that decides how the referenced item is handled. The type is stored as a lowercase string
 * and turned back into an enum when the row loads. The class also declares a result-set mapping
 * for native queries that return a primary key and a repository id in each row.
 */
package com.elverel.domain.export.entity;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.persistence.ColumnResult;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.SqlResultSetMappings;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Immutable;

@Entity
@SqlResultSetMappings({
        // Native queries that use this mapping must alias their two select columns exactly as pk
        // and repo_id, the constants below, or the column results will not bind.
        @SqlResultSetMapping(
                name = ExportableRepositoryIdColumn.PK_AND_REPO_IDS_RESULT_SET_MAPPING,
                columns = {
                        @ColumnResult(name = ExportableRepositoryIdColumn.PK_COLUMN_ALIAS),
                        @ColumnResult(name = ExportableRepositoryIdColumn.REPO_ID_COLUMN_ALIAS)
                }
        )
})
@Immutable
@Table(name = "exportable_repository_id_columns")
public class ExportableRepositoryIdColumn {
    /**
     * SqlResultSetMapping name for query results holding a primary key and a repository id per row.
     */
    public static final String PK_AND_REPO_IDS_RESULT_SET_MAPPING = "PKAndRepoIdsResultSetMapping";

    /**
     * Column alias for the row's primary key result.
     */
    public static final String PK_COLUMN_ALIAS = "pk";

    /**
     * Column alias for the row's repository id result.
     */
    public static final String REPO_ID_COLUMN_ALIAS = "repo_id";

    // Each constant carries the string stored in the database, and lookups go through getName, not
    // through name() or valueOf.
    public enum ExportableRepositoryObjectType {
        WorkbookWithExtracts("workbook_with_extracts"),
        WorkbookWithoutExtracts("workbook_without_extracts"),
        DatasourceWithExtracts("datasource_with_extracts"),
        DatasourceWithoutExtracts("datasource_without_extracts"),
        AsIs("as_is");

        private final String m_name;

        ExportableRepositoryObjectType(String name) {
            m_name = name;
        }

        public String getName() {
            return m_name;
        }
    }

    // Built once when the class loads, from every constant, so "as_is" maps to AsIs; setType uses
    // it to turn stored strings back into constants.
    private static final Map<String, ExportableRepositoryObjectType> TYPES_BY_NAME = Maps.newHashMap();
    static {
        for (ExportableRepositoryObjectType type : ExportableRepositoryObjectType.values()) {
            TYPES_BY_NAME.put(type.getName(), type);
        }
    }

    private Integer m_id;
    private String m_name;
    private ExportableRepositoryObjectType m_type;
    private ExportableTable m_exportableTable;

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

    @ManyToOne
    @JoinColumn(name = "exportable_table_id", nullable = false)
    public ExportableTable getExportableTable() {
        return m_exportableTable;
    }

    private void setExportableTable(ExportableTable exportableTable) {
        m_exportableTable = exportableTable;
    }

    // Under property access, this private pair persists the type as its string; a missing type is
    // written as null.
    private String getType() {
        return (m_type == null) ? null : m_type.getName();
    }

    // The lookup is exact and case-sensitive, so "AsIs", an unknown string or null all raise
    // IllegalArgumentException, and a row holding such a value fails while loading instead of
    // carrying a null type.
    private void setType(String typeName) {
        m_type = TYPES_BY_NAME.get(typeName);
        if (m_type == null) {
            throw new IllegalArgumentException(String.format("unknown typeName %s", typeName));
        }
    }

    /**
     * Returns a known type instance instead of the name string.
     * @return
     * the known type instance.
     */
    @Transient
    public ExportableRepositoryObjectType getExportType() {
        // Marked transient so it is not mapped as a second column; it returns the same value that
        // getType persists as text.
        return m_type;
    }
}
