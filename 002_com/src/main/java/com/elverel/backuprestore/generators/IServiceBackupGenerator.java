/*
 * Contract that every service backup generator meets: write the backup files for a job and return
 * the path holding them, and estimate the disk space needed beforehand.
 */
package com.elverel.backuprestore.generators;

import com.elverel.backuprestore.endpoint.BackupRestoreException;
import com.elverel.backuprestore.endpoint.BackupRestoreWarning;
import com.elverel.backuprestore.endpoint.CallbackInfo;
import com.elverel.tabadmin.webapp.asyncjobs.GenerateBackupJobParam;

import java.nio.file.Path;

public interface IServiceBackupGenerator
{
    Path generateBackupFiles(GenerateBackupJobParam jobParams, CallbackInfo callbackInfo) throws BackupRestoreException,
            BackupRestoreWarning;

    long estimateRequiredDiskSpace() throws BackupRestoreException;
}
