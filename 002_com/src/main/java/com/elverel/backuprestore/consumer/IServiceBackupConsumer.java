package com.elverel.backuprestore.consumer;

import com.elverel.backuprestore.RequiredFilesMetaData;
import com.elverel.backuprestore.endpoint.BackupRestoreException;

import java.nio.file.Path;

/**
 * IServiceBackupConsumer provides methods for interacting with a service to drive a restore of that service's backup.
 */
public interface IServiceBackupConsumer {
    /**
     * getRequiredFiles analyses one service snapshot. The restore phases report success as a
     * boolean, and implementations may instead throw BackupRestoreException.
     */
    RequiredFilesMetaData getRequiredFiles(Path manifestFilePath) throws BackupRestoreException;
    boolean restoreBegin(String serviceIdentity, String backupFile) throws BackupRestoreException;
    boolean restoreCommit(String serviceIdentity, String backupFile) throws BackupRestoreException;
    boolean restoreRollback(String serviceIdentity, String backupFile) throws BackupRestoreException;
}
