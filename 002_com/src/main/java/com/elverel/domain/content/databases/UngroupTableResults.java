/*
 * Pairs three maps from table id to a string value (grouped, ungrouped and deleted tables) with a
 * set of table sources, all fixed at construction and read through getters. Each id-only getter
 * returns its map's keySet view, so it reflects later changes to that map, and removing an id from
 * the view removes the map entry too.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.tables.entity.TableSource;

import java.util.Map;
import java.util.Set;

/**
 * Used to return multiple table IDs from a method.
 */
class UngroupTableResults {
     private final Map<Integer, String> m_deletedTableIdsToLuids;
     private final Map<Integer, String> m_groupedTableIdsToLuids;
     private final Map<Integer, String> m_ungroupedTableIdsToLuids;
     private final Set<TableSource> m_tableSources;
     
     /**
      * Parameters come in the order grouped, ungrouped, deleted, which differs from the field
      * order, so callers must pass the maps in this order or the categories get swapped.
      */
     public UngroupTableResults( Map<Integer, String> groupedTableIdsToLuids, Map<Integer, String> ungroupedTableIdsToLuids, Map<Integer, String> deletedTableIdsToLuids, Set<TableSource> tableSources) {
          m_groupedTableIdsToLuids = groupedTableIdsToLuids;
          m_ungroupedTableIdsToLuids = ungroupedTableIdsToLuids;
          m_deletedTableIdsToLuids = deletedTableIdsToLuids;
          m_tableSources = tableSources;
     }

     /**
      * Empty when the deleted map is empty; a null map passed to the constructor makes this and
      * the other id getters throw NullPointerException.
      */
     public Set<Integer> getDeleteTableIds() {
          return m_deletedTableIdsToLuids.keySet();
     }

     public Map<Integer, String> getDeleteTableIdsToLuids() {
          return m_deletedTableIdsToLuids;
     }

     public Set<Integer> getGroupedTableIds() {
          return m_groupedTableIdsToLuids.keySet();
     }

     public Map<Integer, String> getGroupedTableIdsAndLuids() {
         return m_groupedTableIdsToLuids;
     }

     public Map<Integer, String> getUngroupedTableIdsAndLuids() {
          return m_ungroupedTableIdsToLuids;
     }
     
     public Set<Integer> getUngroupedTableIds() {
          return m_ungroupedTableIdsToLuids.keySet();
     }

     public Set<TableSource> getTableSources() {
        return m_tableSources;
     }
}
