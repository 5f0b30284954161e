/*
 * Presents a persisted data connection entity through IDataConnection, with most getters passing
 * straight through to the entity. Instances come either from the constructor or from
 * fromEntityForUI, which also stores a replacement attribute map. getKeychainConnectionAttributes
 * prefers that map over the entity's own, and hasEmbeddedCustomOAuthCredential reads its
 * attributes through that method. Nullable Boolean flags on the entity are reported as false when
 * they are null.
 */
package com.elverel.domain.content.dataconnections;

import java.util.Date;
import java.util.Map;

public class DataConnection implements IDataConnection {
    private final com.elverel.domain.content.dataconnections.entity.DataConnection m_entity;
    /**
     * Set only by fromEntityForUI; it stays null for objects built by the constructor.
     */
    private Map<String, String> m_uiConnectionAttributes;

    public DataConnection(com.elverel.domain.content.dataconnections.entity.DataConnection entity) {
        m_entity = entity;
    }

    /**
     * A connection for display whose connection attributes are the given ones (the entity's own
     * when none are given).
     */
    public static DataConnection fromEntityForUI(com.elverel.domain.content.dataconnections.entity.DataConnection entity,
            Map<String, String> connectionAttributes) {
        DataConnection dataConnection = new DataConnection(entity);
        dataConnection.m_uiConnectionAttributes = connectionAttributes;
        return dataConnection;
    }

    @Override
    public int getId() {
        return m_entity.getId();
    }

    @Override
    public int getSiteId() {
        return m_entity.getSiteId();
    }

    @Override
    public Date getCreatedAt() {
        return m_entity.getCreatedAt();
    }

    @Override
    public Date getUpdatedAt() {
        return m_entity.getUpdatedAt();
    }

    @Override
    public String getName() {
        return m_entity.getName();
    }

    public String getCaption() {
        return m_entity.getCaption();
    }

    @Override
    public Integer getPort() {
        return m_entity.getPort();
    }

    @Override
    public boolean hasPassword() {
        // The entity's value is a Boolean, so it is null-checked before unboxing; a null value
        // counts as no password instead of throwing.
        return m_entity.getPassword() != null && m_entity.getPassword();
    }

    public boolean hasEmbeddedCustomOAuthCredential() {
        // Returns true only when a password exists and oauth-client is exactly server-custom. A
        // null map or a missing key gives false, because the constant sits on the left of equals.
        return hasPassword() && getKeychainConnectionAttributes() != null && "server-custom".equals(getKeychainConnectionAttributes().get("oauth-client"));
    }

    @Override
    public String getServer() {
        return m_entity.getServer();
    }

    @Override
    public String getDBClass() {
        return m_entity.getDBClass();
    }

    @Override
    public String getDBSubClass() {
        return m_entity.getDBSubClass();
    }

    @Override
    public String getUsername() {
        return m_entity.getUsername();
    }

    @Override
    public String getDBName() {
        return m_entity.getDBName();
    }

    @Override
    public String getTablename() {
        return m_entity.getTablename();
    }

    @Override
    public Map<String, String> getKeychainConnectionAttributes() {
        // Any UI map replaces the entity's attributes entirely rather than merging with them; for
        // example, an empty UI map hides all of the entity's attributes.
        return m_uiConnectionAttributes != null ? m_uiConnectionAttributes : m_entity.getKeychainConnectionAttributes();
    }

    @Override
    public OwnerType getOwnerType() {
        return m_entity.getOwnerType();
    }

    @Override
    public int getOwnerId() {
        return m_entity.getOwnerId();
    }

    @Override
    public String getLuid() {
        return m_entity.getLuid();
    }

    @Override
    public boolean hasExtract() {
        // A null entity value counts as no extract, in the same way as hasPassword.
        return m_entity.getHasExtract() != null && m_entity.getHasExtract();
    }

    @Override
    public Integer getDatasourceId() {
        return m_entity.getDatasourceId();
    }

    @Override
    public String getAuthentication() {
        return m_entity.getAuthentication();
    }

    @Override
    public Boolean isUsingRemoteQueryAgent() {
        // Declared as Boolean but never returns null: a null entity value becomes false.
        return m_entity.isUsingRemoteQueryAgent() != null && m_entity.isUsingRemoteQueryAgent();
    }

    public Boolean isQueryTaggingEnabled() {
        // Handles null the same way: returns false when the entity's value is null or false.
        return m_entity.isQueryTaggingEnabled() != null && m_entity.isQueryTaggingEnabled();
    }
}
