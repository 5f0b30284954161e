/*
 * Adapts a ColumnMetadata entity to IPublishedConnectionTableColumn, reading each value from it on
 * each call. Optional metadata values come back as null when absent, except the primary key flag,
 * which comes back as false. Typed values are converted by taking the metadata value's getValue()
 * and resolving it through DataType.fromValue, RemoteDataType.valueOf or AggType.valueOf.
 */
package com.elverel.domain.content.publishedconnections.interfaceadapters;

import com.elverel.domain.content.publishedconnections.AggType;
import com.elverel.domain.content.publishedconnections.DataType;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTableColumn;
import com.elverel.domain.content.publishedconnections.RemoteDataType;
import com.elverel.domain.content.publishedconnections.entity.metadata.ColumnMetadata;

/**
 * Implementation of IPublishedConnectionTableColumn.
 * Backed by
 * {@link com.elverel.domain.content.publishedconnections.entity.metadata.ColumnMetadata}
 */
public class PublishedConnectionTableColumnImpl implements IPublishedConnectionTableColumn {

    /**
     * Protected so that subclasses can read further metadata, such as the sync status. It is
     * stored without a null check, so a null here fails on the first getter call.
     */
    protected final ColumnMetadata m_columnMetadata;

    public PublishedConnectionTableColumnImpl(ColumnMetadata columnMetadata) {
        this.m_columnMetadata = columnMetadata;
    }

    public String getLuid() {
        return m_columnMetadata.getLuid();
    }

    public String getName() {
        return m_columnMetadata.getName();
    }

    public DataType getDataType() {
        return DataType.fromValue(m_columnMetadata.getDataType().getValue());
    }

    public String getPhysicalColumnName() {
        return m_columnMetadata.getPhysicalColumnName().orElse(null);
    }

    public boolean isExcluded() {
        return m_columnMetadata.getIsExcluded();
    }

    public DataType getPhysicalColumnDataType() {
        // An absent physical data type yields null rather than a default DataType.
        if (!m_columnMetadata.getPhysicalDataType().isPresent()) {
            return null;
        }

        return DataType.fromValue(m_columnMetadata.getPhysicalDataType().get().getValue());
    }

    public boolean getPrimaryKey() {
        // An absent primary key flag counts as false, so callers never get null here.
        return m_columnMetadata.getPrimaryKey().orElse(false);
    }

    public String getPrimaryKeyTableName() {
        return m_columnMetadata.getPrimaryKeyTableName().orElse(null);
    }

    public String getPrimaryKeyFieldName() {
        return m_columnMetadata.getPrimaryKeyFieldName().orElse(null);
    }

    public String getCollation() {
        return m_columnMetadata.getCollation().orElse(null);
    }

    public Integer getWidth() {
        // An absent width yields null and a present one yields its value, so a stored width of 255
        // comes back as 255.
        if (!m_columnMetadata.getWidth().isPresent()) {
            return null;
        }

        return m_columnMetadata.getWidth().orElse(0);
    }

    public RemoteDataType getRemoteDataType() {
        if (!m_columnMetadata.getRemoteDataType().isPresent()) {
            return null;
        }

        return RemoteDataType.valueOf(m_columnMetadata.getRemoteDataType().get().getValue());
    }

    public AggType getAggType() {
        if (!m_columnMetadata.getAggType().isPresent()) {
            return null;
        }

        return AggType.valueOf(m_columnMetadata.getAggType().get().getValue());
    }

    public Integer getOrdinal() {
        // The ordinal follows the same rule as the width: null when absent, the stored value
        // otherwise.
        if (!m_columnMetadata.getOridnal().isPresent()) {
            return null;
        }

        return m_columnMetadata.getOridnal().orElse(0);
    }
}
