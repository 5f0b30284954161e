package com.elverel.tdfs.filestore.service;

/**
 * Gets the file store ready for a backup.
 */
public interface IBackupFileStoreService {
    /**
     * Has the file store copy to the host every item it must back up.
     *
     * @return the number of items that could not be copied
     */
    int forceSync(String host) throws Exception;
}
