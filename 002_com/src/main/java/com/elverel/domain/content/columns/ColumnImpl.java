/*
 * Presents one column record as an IColumn by reading most values straight from its ColumnAsset
 * and taking the owner from the TableAsset it belongs to. The type is fixed to COLUMN, the
 * container name and parent project are null, and the URI is built from the site and column ids.
 */
package com.elverel.domain.content.columns;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.tables.entity.TableAsset;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ColumnImpl implements IColumn {

    private final ColumnAsset m_columnEntity;
    private final TableAsset m_tableEntity;
    /**
     * Held as passed in, not copied; getTags hands out this same set, so changes made through it
     * show up in later calls.
     */
    private final Set<String> m_tags;

    public ColumnImpl(ColumnAsset column, TableAsset table, Set<String> tags) {
        m_columnEntity = column;
        m_tableEntity = table;
        // A null tag set becomes an empty HashSet, so getTags never returns null.
        m_tags = (tags != null) ? tags : new HashSet<>();
    }

    @Override
    public int getId() {
        return m_columnEntity.getId();
    }

    public String getLuid() {
        return m_columnEntity.getLuid();
    }

    @Override
    public ContentType getType() {
        return ContentType.COLUMN;
    }

    @Override
    public String getName() {
        return m_columnEntity.getName();
    }

    @Override
    public String getContainerName() {
        return null;
    }

    @Override
    public int getOwnerId() {
        // Read from the table because ColumnAsset.getOwnerId returns null; a null table here
        // throws NullPointerException.
        return m_tableEntity.getOwnerId();
    }

    @Override
    public Date getCreatedAt() {
        return m_columnEntity.getCreatedAt();
    }

    @Override
    public Date getUpdatedAt() {
        return m_columnEntity.getUpdatedAt();
    }

    @Override
    public String getDescription() {
        return m_columnEntity.getDescription();
    }

    @Override
    public boolean isNullable() {
        return m_columnEntity.getIsNullable();
    }

    @Override
    public Integer getParentProjectId() {
        return null;
    }

    @Override
    public Collection<String> getTags() {
        return m_tags;
    }

    @Override
    public int getSiteId() {
        return m_columnEntity.getSiteId();
    }

    public int getTableId() {
        return m_columnEntity.getTableId();
    }

    public String getRemoteType() {
        return m_columnEntity.getRemoteType();
    }

    @Override
    public String getUri() {
        // For site 3 and column 42 this yields sites/3/columns/42.
        return "sites/" + getSiteId() + "/columns/" + getId();
    }
}
