package com.elverel.backuprestore;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.backuprestore.endpoint.BackupRestoreException;
import com.elverel.backuprestore.endpoint.BackupRestoreWarning;
import com.elverel.backuprestore.endpoint.CallbackInfo;
import com.elverel.service.IServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.sos.ArchiveResult;
import com.elverel.sos.ArchiverOptions;
import com.elverel.sos.IArchiver;
import com.elverel.tabadmin.webapp.asyncjobs.GenerateBackupJobParam;
import com.elverel.tdfs.filestore.service.IBackupFileStoreService;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Component for executing DataEngine backup
 */
@Component
public class DataEngineBackup {

  private static final Logger LOGGER = LoggerFactory.getLogger(DataEngineBackup.class);
  private final ControlAppRunner m_controlAppRunner;
  private final IBackupFileStoreService m_backupFileStoreService;
  private final IArchiver m_archiver;
  private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

  /**
   * Creates a new DataEngineBackup
   *
   * @param currentService the {@link IServiceEnvironment} for the
   * DataEngineBackup service
   * @param controlAppRunner
   */
  @Autowired
  public DataEngineBackup(
      final IServiceEnvironment currentService,
      final IBackupFileStoreService backupFileStoreService,
      final IArchiver archiver,
      final ControlAppRunner controlAppRunner,
      final ICrossSiteQueryHandler crossSiteQueryHandler
  ) {
    m_backupFileStoreService = backupFileStoreService;
    m_archiver = archiver;
    m_controlAppRunner = controlAppRunner;
    m_crossSiteQueryHandler = crossSiteQueryHandler;
  }

  /**
   * Performs DataEngine backup
   *
   * @param serviceIdentity the identity of the given DataEngine service instance
   * @param jobParams backup job parameters associated with the given service instance
   * @param forceSyncRequired true if the filestore needs to be force synced first
   * @param filestoreHostname the filestore host
   * @param callbackInfo information about the origin of the backup request
   * @return {@link Path} pointing to the DataEngine backup file
   * @throws BackupRestoreException if an exception occurs during backup
   */
  public Path backup(
    final ServiceIdentity serviceIdentity,
    final GenerateBackupJobParam jobParams,
    final boolean forceSyncRequired,
    final String filestoreHostname,
    final CallbackInfo callbackInfo
  ) throws BackupRestoreException {
    try {
      LOGGER.info(
        "backupDataEngine, serviceIdentity {}, forceSyncRequired {}",
        serviceIdentity,
        forceSyncRequired
      );
      // All steps run through the cross-site query handler in a fixed order. The filestore sync
      // comes first, then the data engine backup, then the SOS archive into the same output
      // directory. Any exception is rethrown as a BackupRestoreException with only its message,
      // including a BackupRestoreWarning from the service backup action.
      return m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException("Backup restore is inherently cross-site", () -> {
        if (forceSyncRequired) {
          forceSync(filestoreHostname);
        }

        final Path outputDir = backupDataEngine(serviceIdentity, jobParams, callbackInfo);
        // The archive result is ignored here. Archive errors are logged inside backupSos, and the
        // output directory is still returned.
        backupSos(outputDir, filestoreHostname);
        return outputDir;
      });
    } catch (final Exception e) {
      LOGGER.error(
        String.format("backupDataEngine, serviceIdentity %s, forceSyncRequired %s failed", serviceIdentity, forceSyncRequired),
        e
      );
      throw new BackupRestoreException(e.getMessage());
    }
  }

  /**
   * Performs DataEngine estimate backup size
   *
   * @param serviceIdentity the identity of the given DataEngine service instance
   * @param forceSyncRequired true if the filestore needs to be force synced first
   * @param filestoreHostname the filestore host
   * @return estimated size of the backup in bytes
   * @throws Exception if an exception occurs during estimate backup
   */
  public Long backupEstimate(
      final ServiceIdentity serviceIdentity,
      final boolean forceSyncRequired,
      final String filestoreHostname
  ) throws Exception {
    // Unlike backup, the estimate is not run through the cross-site handler, and its exceptions
    // propagate unwrapped.
    if (forceSyncRequired) {
      forceSync(filestoreHostname);
    }

    final String serviceDirectory = serviceIdentity.getDirectoryName();
    final long backupSizeEstimate = m_controlAppRunner.executeEstimateBackupCommand(serviceDirectory);
    return backupSizeEstimate;
  }

  private void forceSync(final String filestoreHostname) throws Exception {
    LOGGER.debug("Force syncing filestore for backup on host [{}]", filestoreHostname);
    final int failureCount = m_backupFileStoreService.forceSync(filestoreHostname);
    // Files that fail to sync only produce a warning, and the backup or estimate still goes ahead.
    if (failureCount > 0) {
      LOGGER.warn("Failed to fetch some files for backup. Please see filestore log for details.");
    }
  }

  private boolean backupSos(final Path backupDir, final String filestoreHostname) throws IOException {
    LOGGER.debug("Starting SOS backup to {}", backupDir);
    // Without an archiver the SOS step is skipped and reported as unsuccessful.
    if (m_archiver == null) {
      LOGGER.info("No appropriate Archiver found.");
      return false;
    }

    final ArchiveResult result = m_archiver.archive(backupDir, new ArchiverOptions(filestoreHostname));
    LOGGER.info("Sos backup completed. Number of archived objects {}. ", result.getNumArchivedObjects());

    // Success depends only on the error count, not on how many objects were archived.
    final boolean isSuccessful = (result.getNumErrors() == 0);
    if (!isSuccessful) {
      LOGGER.error(
        "filter failed for types: {}, file ids that had errors: {}",
        result.getFailedFilterForTypes(),
        StringUtils.join(result.getFailedIdsWithType(), ",")
      );
    }

    return isSuccessful;
  }

  private Path backupDataEngine(
    final ServiceIdentity serviceIdentity,
    final GenerateBackupJobParam jobParams,
    final CallbackInfo callbackInfo
  ) throws BackupRestoreException, BackupRestoreWarning {

    LOGGER.debug("Starting DataEngine database backup");

    final String serviceDirectory = serviceIdentity.getDirectoryName();
    final Path outputDir = m_controlAppRunner.executeServiceBackupAction(serviceDirectory, jobParams, callbackInfo);

    return outputDir;
  }
}
