/*
 * Carries the outcome of ungrouping a database: the databases split off, the per-table ungroup
 * results, the database left grouped and that grouped database's table sources, all stored exactly
 * as passed to the constructor with no checks.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.tables.entity.TableSource;

import java.util.Collection;
import java.util.Set;

public class UngroupDatabaseResult {
    private final Set<DatabaseAsset> m_ungroupedDatabases;
    /**
     * Declared as a Collection although the constructor accepts a Set, so getUngroupTableResults
     * hands back that same Set under the wider type.
     */
    private final Collection<UngroupTableResults> m_ungroupTableResults;
    private final DatabaseAsset m_groupedDatabase;
    private final Set<TableSource> m_groupedDatabaseSources;

    public UngroupDatabaseResult(final Set<DatabaseAsset> ungroupedDatabases,
                                 final Set<UngroupTableResults> ungroupTableResults,
                                 final DatabaseAsset groupedDatabaseId, Set<TableSource> groupedDatabaseSources) {
        m_ungroupedDatabases = ungroupedDatabases;
        m_ungroupTableResults = ungroupTableResults;
        m_groupedDatabase = groupedDatabaseId;
        m_groupedDatabaseSources = groupedDatabaseSources;
    }

    public Set<DatabaseAsset> getUngroupedDatabases() {
        return m_ungroupedDatabases;
    }
    public Collection<UngroupTableResults> getUngroupTableResults() {
        return m_ungroupTableResults;
    }

    public DatabaseAsset getGroupedDatabase() {
        return m_groupedDatabase;
    }

    /**
     * Returns the set given as the constructor's groupedDatabaseSources argument.
     */
    public Set<TableSource> groupedTableSource() {
        return m_groupedDatabaseSources;
    }
}
