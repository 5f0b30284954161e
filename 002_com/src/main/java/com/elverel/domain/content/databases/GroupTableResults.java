/*
 * Holds the results of grouping tables: grouped and ungrouped table ids, each mapped to a luid
 * string, plus a set of TableSource records. The id sets are not stored separately but read from
 * the keys of the two maps.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.tables.entity.TableSource;

import java.util.Map;
import java.util.Set;

/**
 * Results of group tables.
 */
class GroupTableResults {
    private final Map<Integer, String> m_groupedTableIdsToLuids;
    private final Map<Integer, String> m_ungroupedTableIdsToLuids;
    private final Set<TableSource> m_tableSources;

    /**
     * Keeps the given maps and set as passed, without copying, so the caller and this object share
     * them.
     */
    public GroupTableResults(Map<Integer, String> groupedTableIdsToLuids, Map<Integer, String> ungroupedTableIdsToLuids, Set<TableSource> tableSources) {
        m_groupedTableIdsToLuids = groupedTableIdsToLuids;
        m_ungroupedTableIdsToLuids = ungroupedTableIdsToLuids;
        m_tableSources = tableSources;
    }

    /**
     * Returns the map's live key set rather than a copy, so it follows any later change to that
     * map.
     */
    public Set<Integer> getGroupedTableIds() {
        return m_groupedTableIdsToLuids.keySet();
    }

    public Map<Integer, String> getGroupedTableIdsToLuids() {
        return m_groupedTableIdsToLuids;
    }

    public Map<Integer, String> getUngroupedTableIdsToLuids() {
        return m_ungroupedTableIdsToLuids;
    }

    public Set<TableSource> getTableSources() {
        return m_tableSources;
    }

    public Set<Integer> getUngroupedTableIds() {
        return m_ungroupedTableIdsToLuids.keySet();
    }
}
