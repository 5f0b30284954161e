/*
 * Read-only IDatabase view over a DatabaseAsset entity plus a tag set: most getters forward
 * straight to the entity, while the content type, container type, uri and the container and
 * project fields are fixed or derived here. The wrapper keeps no other state, so each value
 * reflects the entity as it stands when called, and every forwarding getter needs a non-null
 * entity.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.content.ContactType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.databases.entity.DatabaseAsset;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;

public class DatabaseImpl implements IDatabase {
    /**
     * Backing entity, stored by reference and read at call time by every forwarding getter.
     */
    private final DatabaseAsset m_databaseEntity;
    /**
     * Never null after construction, so getTags can be iterated without a check.
     */
    private final Set<String> m_tags;

    public DatabaseImpl(DatabaseAsset database, Set<String> tags) {
        this.m_databaseEntity = database;
        // A null tag set becomes a new empty HashSet; a non-null set is kept as the same object,
        // so the caller's later changes to it are visible through getTags.
        this.m_tags = tags == null ? new HashSet<>() : tags;
    }

    @Override
    public int getId() {
        return this.m_databaseEntity.getId();
    }

    @Override
    public String getConnectionType() {
        return this.m_databaseEntity.getConnectionType();
    }

    /**
     * Fixed value that does not depend on any entity field.
     */
    public ContainerType getContainerType() {
        return ContainerType.Database;
    }

    /**
     * Container owner, container name and parent project all return null for this type, so callers
     * must handle null rather than expect a default id or name.
     */
    public Integer getContainerOwnerId() {
        return null;
    }

    @Override
    public String getLuid() {
        return this.m_databaseEntity.getLuid();
    }

    /**
     * Fixed DATABASE content kind, separate from the entity's own stored type returned by
     * getDbType.
     */
    public ContentType getType() {
        return ContentType.DATABASE;
    }

    @Override
    public String getName() {
        return this.m_databaseEntity.getName();
    }

    public String getContainerName() {
        return null;
    }

    public int getOwnerId() {
        return this.m_databaseEntity.getOwnerId();
    }

    @Override
    public Date getCreatedAt() {
        return this.m_databaseEntity.getCreatedAt();
    }

    @Override
    public Date getUpdatedAt() {
        return this.m_databaseEntity.getUpdatedAt();
    }

    @Override
    public String getDescription() {
        return this.m_databaseEntity.getDescription();
    }

    public Integer getParentProjectId() {
        return null;
    }

    @Override
    public Collection<String> getTags() {
        return this.m_tags;
    }

    @Override
    public int getSiteId() {
        return this.m_databaseEntity.getSiteId();
    }

    @Override
    public String getHostName() {
        return this.m_databaseEntity.getHostName();
    }

    public Integer getPort() {
        return this.m_databaseEntity.getPort();
    }

    public String getExtendedConnectionType() {
        return this.m_databaseEntity.getExtendedConnectionType();
    }

    public String getService() {
        return this.m_databaseEntity.getService();
    }

    public boolean isControlledPermissionsEnabled() {
        return this.m_databaseEntity.getControlledPermissionsEnabled();
    }

    /**
     * Contact id and contact type are read as two separate entity fields, and a null id is passed
     * through unchanged.
     */
    @Override
    public Integer getContactId() {
        return this.m_databaseEntity.getContactId();
    }

    public ContactType getContactType() {
        return this.m_databaseEntity.getContactType();
    }

    /**
     * Comes from the entity's type field, unlike getType, which is the fixed content kind.
     */
    @Override
    public DatabaseType getDbType() {
        return this.m_databaseEntity.getType();
    }

    @Override
    public String getFilePath() {
        return this.m_databaseEntity.getFilePath();
    }

    @Override
    public boolean getIsEmbedded() {
        return this.m_databaseEntity.getIsEmbedded();
    }

    @Override
    public String getConnectorUrl() {
        return this.m_databaseEntity.getConnectorUrl();
    }

    /**
     * Built from the site id and the database id, not read from the entity. Example: site 3 and id
     * 42 give "sites/3/databases/42".
     */
    public String getUri() {
        return "sites/" + this.getSiteId() + "/databases/" + this.getId();
    }

    public String getProvider() {
        return this.m_databaseEntity.getProvider();
    }

    public String getFileExtension() {
        return this.m_databaseEntity.getFileExtension();
    }

    public String getMimeType() {
        return this.m_databaseEntity.getMimeType();
    }

    public String getFileId() {
        return this.m_databaseEntity.getFileId();
    }

    public String getRequestUrl() {
        return this.m_databaseEntity.getRequestUrl();
    }

    public boolean getIsCertified() {
        throw new NotImplementedException("getIsCertified is not implemented for a DatabaseImpl.");
    }

    /**
     * Source type and id come from the entity as stored; the id is boxed, so a null reaches
     * callers as null.
     */
    @Override
    public SourceType getSourceType() {
        return this.m_databaseEntity.getSourceType();
    }

    @Override
    public Integer getSourceId() {
        return this.m_databaseEntity.getSourceId();
    }

    /**
     * Grouped parent flag and grouped parent id are separate entity fields; this class does not
     * check that they agree.
     */
    @Override
    public boolean getIsGroupedParent() {
        return this.m_databaseEntity.getIsGroupedParent();
    }

    @Override
    public Integer getGroupedParentId() {
        return this.m_databaseEntity.getGroupedParentId();
    }

    public boolean getIsTombstoned() {
        return this.m_databaseEntity.getIsTombstoned();
    }

    public String getSiteLuid() {
        throw new NotImplementedException("getSiteLuid is not implemented for a DatabaseImpl.");
    }

    public String getSyncToken() {
        throw new NotImplementedException("getSyncToken is not implemented for a DatabaseImpl.");
    }

    public String getContactName() {
        throw new NotImplementedException("getContactName is not implemented for a DatabaseImpl.");
    }

    public int getDownstreamDataSourceCount() {
        throw new NotImplementedException("getDownstreamDataSourceCount is not implemented for a DatabaseImpl.");
    }

    public int getDownstreamWorkbookCount() {
        throw new NotImplementedException("getDownstreamWorkbookCount is not implemented for a DatabaseImpl.");
    }

    public boolean getHasActiveDataQualityWarning() {
        throw new NotImplementedException("getHasActiveDataQualityWarning is not implemented for a DatabaseImpl.");
    }

    public boolean getHasSevereDataQualityWarning() {
        throw new NotImplementedException("getHasSevereDataQualityWarning is not implemented for a DatabaseImpl.");
    }
}
