package com.elverel.domain.extracts.storage.hyperextract;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.extracts.storage.ExtractDatabaseType;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.hyper.IHyperDatabase;

/**
 * Adapts an IHyperDatabase to the extract database interface. Id, name, size and site come from
 * the wrapped database. Type and encryption answers are fixed here.
 */
@VisibleForTesting
public class HyperExtractDatabase implements IHyperExtractDatabase {

    private final IHyperDatabase m_hyperDatabase;

    @VisibleForTesting
    public HyperExtractDatabase(IHyperDatabase hyperDatabase) {
        m_hyperDatabase = hyperDatabase;
    }

    /**
     * Get the type of this extract
     */
    @Override
    public ExtractStorageItemType getType() {
        return ExtractStorageItemType.HYPER_DATABASE;
    }

    /**
     * Get the type of the extract database
     */
    @Override
    public ExtractDatabaseType getExtractDatabaseType() {
        return ExtractDatabaseType.DATABASE;
    }

    /**
     * The unique local identifier of the extract in the repository.
     */
    @Override
    public int getId() {
        return m_hyperDatabase.getId();
    }

    /**
     * The unique name of the extract, for tracing/logging/display
     */
    @Override
    public String getName() {
        return m_hyperDatabase.getName();
    }

    /**
     * Whether the extract is stored encrypted
     */
    public boolean isEncrypted() {
        // Always reports unencrypted, whatever the wrapped database holds. getEncryptionKeyId
        // returns null to match.
        return false;
    }

    /**
     * The identifier of the encryption key used to encrypt the extract
     */
    public String getEncryptionKeyId() {
        return null;
    }

    /**
     * The size of the extract, in bytes. Null if unknown.
     */
    @Override
    public Long getSize() {
        return m_hyperDatabase.getSize();
    }

    /**
     * The site with which this extract is associated, null if not associated with a site
     */
    @Override
    public Integer getSiteId() {
        return m_hyperDatabase.getSiteId();
    }

    /**
     * Returns the string representation of this item
     */
    @Override
    public String toString() {
        // The prefix tells these apart from "tde:" items in logs. For example, a database named
        // sales prints as "hyper:sales".
        return "hyper:" + getName();
    }

    /**
     * Gives callers the wrapped instance itself, for Hyper-specific work.
     */
    @Override
    public IHyperDatabase getHyperDatabase() {
        return m_hyperDatabase;
    }
}
