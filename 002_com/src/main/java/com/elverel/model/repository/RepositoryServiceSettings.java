package com.elverel.model.repository;

import com.vallalor.core.config.IAppConfig;

/**
 * The repository service settings, read once from the configuration.
 */
public class RepositoryServiceSettings {

    public static final String TYPE_KEY = "repository.type";
    public static final String TDFS_MIGRATION_BATCH_SIZE_KEY = "repository.tdfs_migration.batch_size";

    private final RepositoryServiceType m_type;
    private final int m_tdfsMigrationBatchSize;

    public RepositoryServiceSettings(final IAppConfig app) {
        // An unknown or missing type stays null, which the service factory refuses.
        m_type = RepositoryServiceType.fromKey(app.getString(TYPE_KEY));
        m_tdfsMigrationBatchSize = app.getInt(TDFS_MIGRATION_BATCH_SIZE_KEY);
    }

    public RepositoryServiceType getType() {
        return m_type;
    }

    /**
     * @return how many items one run of the database to TDFS migration moves at most.
     */
    public int getTdfsMigrationBatchSize() {
        return m_tdfsMigrationBatchSize;
    }
}
