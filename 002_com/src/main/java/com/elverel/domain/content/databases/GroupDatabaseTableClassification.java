package com.elverel.domain.content.databases;

import java.util.Collection;

/**
 * Classification of tables for grouping databases: the primary tables, the secondary tables that share a key with
 * a primary table, and the remaining secondary tables split by whether their key is shared by more than one table.
 */
class GroupDatabaseTableClassification {
    private final Collection<GroupTableInfo> m_primaryTableParams;
    private final Collection<GroupTableInfo> m_secondaryTableParams;
    private final Collection<GroupTableInfo> m_conflictedSecondaryTables;
    private final Collection<GroupTableInfo> m_nonConflictedSecondaryTables;

    /**
     * The four collections are stored as given, not copied. Later changes made through the
     * caller's references show through the getters.
     */
    GroupDatabaseTableClassification( final Collection<GroupTableInfo> primaryTableParams, final Collection<GroupTableInfo> secondaryTableParams,
                                      final Collection<GroupTableInfo> conflictedSecondaryTables,
                                      final Collection<GroupTableInfo> nonConflictedSecondaryTables ) {
        m_primaryTableParams = primaryTableParams;
        m_secondaryTableParams = secondaryTableParams;
        m_conflictedSecondaryTables = conflictedSecondaryTables;
        m_nonConflictedSecondaryTables = nonConflictedSecondaryTables;
    }

    public Collection<GroupTableInfo> getPrimaryTableParams(){
        return m_primaryTableParams;
    }

    /**
     * When built by GroupDatabaseTableClassifier, these are the secondary tables whose key also
     * occurs in the primary. They never appear in the conflicted or non-conflicted collections.
     */
    public Collection<GroupTableInfo> getSecondaryTablesOfPrimaryTables(){
        return m_secondaryTableParams;
    }

    /**
     * Returns the secondary tables whose key is shared by more than one secondary table.
     */
    public Collection<GroupTableInfo> getConflictedSecondaryTables(){
        return m_conflictedSecondaryTables;
    }

    /**
     * Returns the secondary tables whose key belongs to at most one secondary table.
     */
    public Collection<GroupTableInfo> getNonConflictedSecondaryTables(){
        return m_nonConflictedSecondaryTables;
    }
}
