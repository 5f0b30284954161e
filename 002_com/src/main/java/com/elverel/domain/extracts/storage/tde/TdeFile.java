package com.elverel.domain.extracts.storage.tde;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.extracts.storage.ExtractDatabaseType;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.extracts.storage.tde.entity.TdeFileEntity;

/**
 * Wraps a TdeFileEntity. Id, name, size and site are read from the entity. Type and encryption
 * answers are fixed.
 */
@VisibleForTesting
public class TdeFile implements ITdeFile {

    private final TdeFileEntity m_entity;

    @VisibleForTesting
    public TdeFile(TdeFileEntity entity) {
        m_entity = entity;
    }

    /**
     * Get the type of this extract
     */
    @Override
    public ExtractStorageItemType getType() {
        return ExtractStorageItemType.TDE_FILE;
    }

    /**
     * Always reports no key id and unencrypted, the same as HyperExtractDatabase.
     */
    public String getEncryptionKeyId() {
        return null;
    }

    public boolean isEncrypted() {
        return false;
    }

    /**
     * Get the type of the extract database
     */
    @Override
    public ExtractDatabaseType getExtractDatabaseType() {
        // The Hyper wrapper reports DATABASE here. This class reports TDE_FILE for both the item
        // type and the database type.
        return ExtractDatabaseType.TDE_FILE;
    }

    /**
     * The unique local identifier of the extract in the repository.
     */
    @Override
    public int getId() {
        return m_entity.getId();
    }

    /**
     * The unique name of the extract, for tracing/logging/display
     */
    @Override
    public String getName() {
        return m_entity.getName();
    }

    /**
     * The size of the extract, in bytes. Null if unknown.
     */
    @Override
    public Long getSize() {
        return m_entity.getSize();
    }

    /**
     * The site with which this extract is associated, null if not associated with a site.
     */
    @Override
    public Integer getSiteId() {
        return m_entity.getSiteId();
    }

    /**
     * Returns the string representation of this item
     */
    @Override
    public String toString() {
        // The "tde:" prefix separates these from "hyper:" items in logs.
        return "tde:" + getName();
    }

}
