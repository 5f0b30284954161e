/*
 * Carries the outcome of a grouping: the database the others were merged into, the set of
 * databases folded into it, and the table results. The notification sender reads all three.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.databases.entity.DatabaseAsset;

import java.util.Set;

class GroupDatabaseResult {

    private final DatabaseAsset m_groupedDatabase;
    private final Set<DatabaseAsset> m_ungroupedDatabases;
    private final GroupTableResults m_groupTableResults;

    public GroupDatabaseResult( final DatabaseAsset groupedDatabase,
                                final Set<DatabaseAsset> ungroupedDatabases,
                                final GroupTableResults groupTableResults ) {
        this.m_groupedDatabase = groupedDatabase;
        // The set is stored by reference, so later changes by the caller show through
        // getUngroupedDatabases.
        this.m_ungroupedDatabases = ungroupedDatabases;
        this.m_groupTableResults = groupTableResults;
    }

    public DatabaseAsset getGroupedDatabase() {
        return m_groupedDatabase;
    }

    public Set<DatabaseAsset> getUngroupedDatabases() {
        return m_ungroupedDatabases;
    }

    public GroupTableResults groupTableResults() {
        return m_groupTableResults;
    }
}
