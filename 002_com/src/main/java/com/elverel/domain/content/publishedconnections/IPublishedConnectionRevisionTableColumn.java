package com.elverel.domain.content.publishedconnections;

/**
 * Adds the per-column sync status that the sync listing and syncMetadata report.
 */
public interface IPublishedConnectionRevisionTableColumn extends IPublishedConnectionTableColumn {

    /**
     * @return the sync status for the column as defined in
     * virtual_connection_table_columns.sync_status.
     */
    ColumnSyncStatus getSyncStatus();
}
