package com.elverel.domain.content.databases;

import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.tables.TableKey;
import com.elverel.domain.content.tables.entity.TableAsset;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Holds the database together with the detected tables, and optionally the cached columns per table.
 *
 * The `getKeyTableMap` method returns the table key to tables grouping map.
 */
public class DatabaseAndTableConnection {
    private final DatabaseAsset m_database;
    private final Map<TableKey, Collection<TableAsset>> m_keyTableMap;

    // Empty for grouped tables:
    private final Map<Integer, Collection<ColumnAsset>> m_tableIdToColumns;

    // For non-grouped tables, isColumnsCached will return true. This is important as we must differentiate between empty column list for a table vs not cached column list for a table.
    private final boolean m_isColumnsCached;

    /**
     * Constructor intended to construct a representation of grouped tables and their database using the m_keyTableMap field.
     */
    public DatabaseAndTableConnection(DatabaseAsset database, Map<TableKey, Collection<TableAsset>> tables) {
        // Grouped form: no columns are cached, and isColumnsCached is false.
        m_database = database;
        m_keyTableMap = tables;
        m_tableIdToColumns = Collections.emptyMap();
        m_isColumnsCached = false;
    }

    /**
     * Constructor intended to construct a representation of non-grouped tables and the database of the table using the m_tableIdToColumns field.
     */
    public DatabaseAndTableConnection(DatabaseAsset database, Map<TableKey, Collection<TableAsset>> tables, Map<Integer, Collection<ColumnAsset>> tableIdToColumns) {
        m_database = database;
        m_keyTableMap = tables;
        m_tableIdToColumns = tableIdToColumns;
        // Non-grouped form: an empty column collection for a table means it has no columns, not
        // that they were not loaded.
        m_isColumnsCached = true;
    }

    public DatabaseAsset getDatabase() {
        return m_database;
    }

    public Map<TableKey, Collection<TableAsset>> getKeyTableMap() {
        return m_keyTableMap;
    }

    public Collection<TableAsset> getTables() {
        // Collected into a set, so a table listed under several keys is returned once. Order is
        // not kept.
        return m_keyTableMap.values().stream().flatMap(tables -> tables.stream()).collect(Collectors.toSet());
    }

    public Collection<ColumnAsset> getColumns(TableAsset groupedTableAsset) {
        // Returns null for the grouped form and for unknown table ids. Check isColumnsCached to
        // tell "no columns" from "not cached".
        return m_tableIdToColumns.get(groupedTableAsset.getId());
    }

    public Map<Integer, Collection<ColumnAsset>> getTableIdToColumns() {
        return m_tableIdToColumns;
    }

    public boolean isColumnsCached() {
        return m_isColumnsCached;
    }
}
