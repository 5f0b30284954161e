package com.elverel.domain.extracts.storage;

/**
 * Per-site settings of the extract storage: whether extracts are stored as individual items and
 * whether backup data is kept.
 */
public interface IExtractStorageConfigurationService {
    boolean isNewStorageEnabled(int siteId);

    boolean shouldSaveBackupData(int siteId);
}
