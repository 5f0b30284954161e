/*
 * Exposes one stored migration record through IContentMigration by passing every getter straight
 * to a wrapped ContentMigrationEntity. Callers can read migration fields without depending on the
 * Hibernate entity, and getEntity hands the entity back to code that must persist or change it.
 */
package com.elverel.domain.content.migrations;

import com.elverel.domain.content.migrations.entity.ContentMigrationEntity;

import java.util.Date;
import java.util.UUID;

/**
 * Wrapper class for ContentMigrationEntity, abstracting away the entity.
 */
public class ContentMigration implements IContentMigration {

    /**
     * Set once at construction. Every getter reads through to it on each call, so later changes to
     * the entity show up through this wrapper and nothing is cached here.
     */
    private final ContentMigrationEntity m_entity;

    public ContentMigration(ContentMigrationEntity entity) {
        m_entity = entity;
    }

    /**
     * Gets the underlying ContentMigrationEntity hibernate entity.
     */
    public ContentMigrationEntity getEntity() {
        return m_entity;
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
    public UUID getSiteLuid() {
        return m_entity.getSiteLuid();
    }

    public boolean getIsDestination() {
        return m_entity.getIsDestination();
    }

    public String getPublicKey() {
        return m_entity.getPublicKey();
    }

    @Override
    public String getPrivateKey() {
        // Returns the column text as stored, without decryption. The entity pairs this text with
        // an asset key id, as seen in its getEncryptedPrivateKey.
        return m_entity.getPrivateKey();
    }

    @Override
    public Date getMigrationExpiration() {
        return m_entity.getMigrationExpiration();
    }

    public String getDestinationSiteName() {
        return m_entity.getDestinationSiteName();
    }

    public String getDestinationServerUrl() {
        return m_entity.getDestinationServerUrl();
    }

    public UUID getAuthorizedMigrationRunnerLuid() {
        return m_entity.getAuthorizedMigrationRunnerLuid();
    }

}
