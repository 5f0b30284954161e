package com.elverel.model.repository.service.impl;

import com.vallalor.core.config.IAppConfig;

/**
 * Settings of {@link BlobStorageBasedRepositoryService}, read once from the configuration.
 */
public class BlobStorageBasedRepositoryServiceConfig {

    public static final String KEY_PREFIX_KEY = "repository.blob.key_prefix";
    public static final String WRITE_TO_DB_ALSO_KEY = "repository.blob.write_to_db_also";
    public static final String FALLBACK_TO_DB_ON_READ_KEY = "repository.blob.fallback_to_db_on_read";
    public static final String ORPHAN_EXPIRATION_IN_MINUTES_KEY = "repository.orphan_expiration_in_minutes";
    public static final String ORPHAN_BATCH_SIZE_KEY = "repository.orphan_batch_size";

    private final String m_blobStorageKeyPrefix;
    private final boolean m_writeToDBAlso;
    private final boolean m_fallbackToDBOnRead;
    private final int m_repositoryExpirationMinutes;
    private final int m_orphanBatchSize;

    public BlobStorageBasedRepositoryServiceConfig(final IAppConfig app) {
        final String prefix = app.getString(KEY_PREFIX_KEY);
        m_blobStorageKeyPrefix = prefix == null ? "" : prefix;
        m_writeToDBAlso = app.getBool(WRITE_TO_DB_ALSO_KEY);
        m_fallbackToDBOnRead = app.getBool(FALLBACK_TO_DB_ON_READ_KEY);
        m_repositoryExpirationMinutes = app.getInt(ORPHAN_EXPIRATION_IN_MINUTES_KEY);
        m_orphanBatchSize = app.getInt(ORPHAN_BATCH_SIZE_KEY);
    }

    /** @return the text put before the repository id to form the blob storage key. */
    public String getBlobStorageKeyPrefix() {
        return m_blobStorageKeyPrefix;
    }

    /** @return whether the content is written to the database as well as to blob storage. */
    public boolean isWriteToDBAlso() {
        return m_writeToDBAlso;
    }

    /** @return whether a failed blob storage read falls back to the content in the database. */
    public boolean isFallbackToDBOnRead() {
        return m_fallbackToDBOnRead;
    }

    /** @return the age in minutes after which an unreferenced item counts as orphaned. */
    public int getRepositoryExpirationMinutes() {
        return m_repositoryExpirationMinutes;
    }

    /** @return how many orphans are deleted per batch. */
    public int getOrphanBatchSize() {
        return m_orphanBatchSize;
    }
}
