/*
 * Presents one stored manifest row through IContentMigrationManifestEntry. Each getter delegates
 * to the wrapped ContentMigrationManifestEntryEntity, so callers never handle the persistence type
 * itself.
 */
package com.elverel.domain.content.migrations;

import com.elverel.domain.content.migrations.entity.ContentMigrationManifestEntryEntity;

import java.util.Date;
import java.util.UUID;

/**
 * Wrapper class for ContentMigrationManifestEntryEntity object, abstracting away the entity implementation details.
 */
public class ContentMigrationManifestEntry implements IContentMigrationManifestEntry {

    /**
     * Held for the wrapper's whole lifetime. Getters read it on every call and keep no copies of
     * its values.
     */
    private final ContentMigrationManifestEntryEntity m_contentMigrationManifestEntryEntity;

    public ContentMigrationManifestEntry(ContentMigrationManifestEntryEntity manifestEntry) {
        m_contentMigrationManifestEntryEntity = manifestEntry;
    }

    public int getId() {
        return m_contentMigrationManifestEntryEntity.getId();
    }

    public int getContentMigrationId() {
        return m_contentMigrationManifestEntryEntity.getContentMigrationId();
    }

    public int getSiteId() {
        return m_contentMigrationManifestEntryEntity.getSiteId();
    }

    public UUID getContentMigrationContentToken() {
        return m_contentMigrationManifestEntryEntity.getContentMigrationContentToken();
    }

    /**
     * The entity names this property getContentMigrationPayloadType, and the wrapper exposes it
     * under the shorter interface name.
     */
    public ContentPayloadType getContentPayloadType() {
        return m_contentMigrationManifestEntryEntity.getContentMigrationPayloadType();
    }

    public Date getEntryExpiration() {
        return m_contentMigrationManifestEntryEntity.getEntryExpiration();
    }

    /**
     * Returns the column text without any decryption. The entity pairs this text with an asset key
     * id in getEncryptedContentPayload.
     */
    public String getContentPayload() {
        return m_contentMigrationManifestEntryEntity.getContentPayload();
    }

    public boolean getIsProcessed() {
        return m_contentMigrationManifestEntryEntity.getIsProcessed();
    }

}
