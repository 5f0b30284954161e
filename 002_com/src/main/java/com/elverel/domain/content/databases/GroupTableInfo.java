/*
 * Pairs the TableParams for a grouped table with the ungrouped TableAsset it is built from. Both
 * values are set once in the constructor, held in final fields and read back through the getters.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.tables.TableParams;
import com.elverel.domain.content.tables.entity.TableAsset;

public class GroupTableInfo {
    private final TableParams m_groupedTableParams;
    private final TableAsset m_ungroupedTable;

    /**
     * Stores both arguments as given, with no null check or copy.
     */
    public GroupTableInfo(TableParams groupedTableParams, TableAsset ungroupedTable) {
        m_groupedTableParams = groupedTableParams;
        m_ungroupedTable = ungroupedTable;
    }

    public TableParams getGroupedTableParams() {
        return m_groupedTableParams;
    }

    public TableAsset getUngroupedTable() {
        return m_ungroupedTable;
    }
}
