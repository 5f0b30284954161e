/*
 * Adapts a persisted TableAsset entity to the ITable content view, pairing it with a tag set given
 * at construction. Most accessors read straight through to the wrapped entity at call time, so
 * they reflect whatever state that entity holds then. A few return fixed values instead: the
 * content type is always TABLE, and the container name and parent project id are always null. The
 * URI is built from the site id and table id, and a long run of accessors throws
 * NotImplementedException instead of returning a value.
 */
package com.elverel.domain.content.tables;

import com.elverel.domain.content.ContactType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.tables.entity.TableAsset;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;

public class TableImpl implements ITable {

    /**
     * Entity that every delegating getter reads from; it is not null-checked, so a null entity
     * makes those getters throw NullPointerException.
     */
    private TableAsset m_entity;

    /**
     * The caller's set is kept by reference, not copied, so later changes to that set show through
     * getTags.
     */
    private final Set<String> m_tags;

    public TableImpl(TableAsset table, Set<String> tags) {
        this.m_entity = table;
        // A null tag set becomes an empty HashSet, so getTags never returns null.
        this.m_tags = tags == null ? new HashSet<>() : tags;
    }

    @Override
    public int getId() {
        return this.m_entity.getId();
    }

    @Override
    public String getLuid() {
        return this.m_entity.getLuid();
    }

    /**
     * Fixed rather than read from the entity, so every instance reports TABLE whatever its data.
     */
    public ContentType getType() {
        return ContentType.TABLE;
    }

    @Override
    public String getFullName() {
        return this.m_entity.getFullName();
    }

    @Override
    public String getName() {
        return this.m_entity.getName();
    }

    /**
     * No container name is kept for a table here, so callers always get null and must handle it.
     */
    public String getContainerName() {
        return null;
    }

    public int getOwnerId() {
        return this.m_entity.getOwnerId();
    }

    @Override
    public Date getCreatedAt() {
        return this.m_entity.getCreatedAt();
    }

    @Override
    public Date getUpdatedAt() {
        return this.m_entity.getUpdatedAt();
    }

    @Override
    public String getDescription() {
        return this.m_entity.getDescription();
    }

    /**
     * Always null, since this adapter tracks no parent project for a table.
     */
    public Integer getParentProjectId() {
        return null;
    }

    @Override
    public Collection<String> getTags() {
        // Returns the stored set itself, so a caller that modifies the result changes this
        // object's tags.
        return this.m_tags;
    }

    @Override
    public int getSiteId() {
        return this.m_entity.getSiteId();
    }

    @Override
    public Integer getDatabaseId() {
        return this.m_entity.getDatabaseId();
    }

    public String getSchema() {
        return this.m_entity.getSchema();
    }

    @Override
    public Integer getContactId() {
        return this.m_entity.getContactId();
    }

    public ContactType getContactType() {
        return this.m_entity.getContactType();
    }

    /**
     * Built from the site id and table id; for site 3 and table 42 it yields sites/3/tables/42.
     */
    public String getUri() {
        return "sites/" + this.getSiteId() + "/tables/" + this.getId();
    }

    /**
     * This and the accessors after it, except getIsTombstoned, throw NotImplementedException
     * rather than returning a default, so code handling a generic ITable must not call them on a
     * TableImpl.
     */
    public boolean getIsCertified() {
        throw new NotImplementedException("getIsCertified is not implemented for a TableImpl.");
    }

    /**
     * Unlike its neighbours, this reads the tombstone flag from the wrapped entity.
     */
    public boolean getIsTombstoned() {
        return this.m_entity.getIsTombstoned();
    }

    public String getSiteLuid() {
        throw new NotImplementedException("getSiteLuid is not implemented for a TableImpl.");
    }

    public String getSyncToken() {
        throw new NotImplementedException("getSyncToken is not implemented for a TableImpl.");
    }

    public String getContactName() {
        throw new NotImplementedException("getContactName is not implemented for a TableImpl.");
    }

    public List<String> getColumnNames() {
        throw new NotImplementedException("getColumnNames is not implemented for a TableImpl.");
    }

    public List<String> getColumnDescriptions() {
        throw new NotImplementedException("getColumnDescriptions is not implemented for a TableImpl.");
    }

    public boolean getIsEmbedded() {
        throw new NotImplementedException("getIsEmbedded is not implemented for a TableImpl.");
    }

    public boolean getIsGroupedParent() {
        throw new NotImplementedException("getIsGroupedParent is not implemented for a TableImpl.");
    }

    public String getFilePath() {
        throw new NotImplementedException("getFilePath is not implemented for a TableImpl.");
    }

    public String getConnectorUrl() {
        throw new NotImplementedException("getConnectorUrl is not implemented for a TableImpl.");
    }

    public String getConnectionType() {
        throw new NotImplementedException("getConnectionType is not implemented for a TableImpl.");
    }

    public String getDatabaseType() {
        throw new NotImplementedException("getDatabaseType is not implemented for a TableImpl.");
    }

    public String getHostName() {
        throw new NotImplementedException("getHostName is not implemented for a TableImpl.");
    }

    public String getDatabaseName() {
        throw new NotImplementedException("getDatabaseName is not implemented for a TableImpl.");
    }

    public String getDatabaseDescription() {
        throw new NotImplementedException("getDatabaseDescription is not implemented for a TableImpl.");
    }

    public List<String> getDatabaseTags() {
        throw new NotImplementedException("getDatabaseTags is not implemented for a TableImpl.");
    }

    /**
     * Throws rather than returning zero, so a count of zero is never reported for a table.
     */
    public int getDownstreamDataSourceCount() {
        throw new NotImplementedException("getDownstreamDataSourceCount is not implemented for a TableImpl.");
    }

    public int getDownstreamWorkbookCount() {
        throw new NotImplementedException("getDownstreamWorkbookCount is not implemented for a TableImpl.");
    }

    /**
     * The warning flags also throw rather than defaulting to false.
     */
    public boolean getHasActiveDataQualityWarning() {
        throw new NotImplementedException("getHasActiveDataQualityWarning is not implemented for a TableImpl.");
    }

    public boolean getHasSevereDataQualityWarning() {
        throw new NotImplementedException("getHasSevereDataQualityWarning is not implemented for a TableImpl.");
    }
}
