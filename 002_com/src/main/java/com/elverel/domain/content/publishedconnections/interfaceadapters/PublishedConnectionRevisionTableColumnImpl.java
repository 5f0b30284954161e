package com.elverel.domain.content.publishedconnections.interfaceadapters;

import com.elverel.domain.content.publishedconnections.ColumnSyncStatus;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionTableColumn;
import com.elverel.domain.content.publishedconnections.entity.metadata.ColumnMetadata;

/**
 * Column of a table on a revision of a published connection, backed by {@link ColumnMetadata}.
 * Adds the column's sync status to the fields of {@link PublishedConnectionTableColumnImpl}.
 */
public class PublishedConnectionRevisionTableColumnImpl extends PublishedConnectionTableColumnImpl implements
        IPublishedConnectionRevisionTableColumn {

    /**
     * The metadata is passed to the superclass unchecked, so a null value fails only on the first
     * getter call.
     */
    public PublishedConnectionRevisionTableColumnImpl(ColumnMetadata columnMetadata) {
        super(columnMetadata);
    }

    /**
     * Maps by the metadata value rather than exposing the entity's own type. Every metadata sync
     * status value must have a matching ColumnSyncStatus.
     */
    public ColumnSyncStatus getSyncStatus() {
        return ColumnSyncStatus.valueOf(m_columnMetadata.getSyncStatus().getValue());
    }

}
