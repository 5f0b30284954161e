/*
 * Delegates both the backup and the disk-space estimate to the control app runner, keyed by the
 * service identity's directory name. The class keeps no state beyond the two references it is
 * given.
 */
package com.elverel.backuprestore.generators;

import com.elverel.backuprestore.ControlAppRunner;
import com.elverel.backuprestore.endpoint.BackupRestoreException;
import com.elverel.backuprestore.endpoint.BackupRestoreWarning;
import com.elverel.backuprestore.endpoint.CallbackInfo;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.webapp.asyncjobs.GenerateBackupJobParam;

import java.nio.file.Path;

public class ControlAppServiceBackupGenerator implements IServiceBackupGenerator
{
    private final ControlAppRunner m_controlAppRunner;
    private final ServiceIdentity m_serviceIdentity;

    public ControlAppServiceBackupGenerator(final ServiceIdentity serviceIdentity, final ControlAppRunner controlAppRunner)
    {
        m_controlAppRunner = controlAppRunner;
        m_serviceIdentity = serviceIdentity;
    }

    @Override
    public Path generateBackupFiles(final GenerateBackupJobParam jobParams, CallbackInfo callbackInfo)
            throws BackupRestoreException, BackupRestoreWarning
    {
        // The runner produces the backup and chooses the returned path. Its checked exceptions
        // pass through unchanged, so a warning reaches the caller as a warning rather than being
        // wrapped.
        return m_controlAppRunner.executeServiceBackupAction(m_serviceIdentity.getDirectoryName(), jobParams, callbackInfo);
    }

    @Override
    public long estimateRequiredDiskSpace() throws BackupRestoreException
    {
        long estimatedBackupDiskSpace;
        try
        {
            estimatedBackupDiskSpace = m_controlAppRunner.executeEstimateBackupCommand(m_serviceIdentity.getDirectoryName());
        }
        catch (Exception e)
        {
            // Any failure, checked or unchecked, becomes a BackupRestoreException carrying only
            // the message. The original exception is not attached as a cause.
            throw new BackupRestoreException(e.getMessage());
        }
        return estimatedBackupDiskSpace;
    }
}
