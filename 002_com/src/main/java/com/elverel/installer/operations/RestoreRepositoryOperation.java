/*
 * Restores the repository's PostgreSQL data from the upgrade backup file by submitting a restore
 * async job. perform first calls BackupRepositoryOperation.isBackupRestoreRequired with the same
 * helpers, so the restore runs only under the condition checked there. It then builds the restore
 * parameters, serializes them with the injected ObjectMapper and runs the job; any failure becomes
 * an InstallerException.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;
import com.elverel.tabadmin.webapp.asyncjobs.RestoreJobParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Restores the repository from the backup.
 */
public class RestoreRepositoryOperation extends Operation<Void> {
   private static Logger s_logger = LoggerFactory.getLogger(RestoreRepositoryOperation.class);

   private final AsyncJobRunner m_asyncJobRunner;
   private final ObjectMapper m_mapper;
   private final UpdateTopologyHelper m_updateTopologyHelper;
   /**
    * Besides taking part in the restore-required check, this helper supplies the backup file name
    * passed to the job.
    */
   private final BackupRestoreRepositoryHelper m_backupRestoreRepositoryHelper;
   private final ExternalRepositoryUpgradeHelper m_externalRepositoryUpgradeHelper;

   public RestoreRepositoryOperation(InstallerConfiguration configuration, AsyncJobRunner asyncJobRunner,
      ObjectMapper objectMapper, UpdateTopologyHelper updateTopologyHelper,
      BackupRestoreRepositoryHelper backupRestoreRepositoryHelper,
      ExternalRepositoryUpgradeHelper externalRepositoryUpgradeHelper) {
      super(configuration);
      m_beforePerformMessageKey = "upgrader.restore_repository";
      m_performFailedMessageKey = "upgrader.restore_repository_failed";
      m_asyncJobRunner = asyncJobRunner;
      m_mapper = objectMapper;
      m_updateTopologyHelper = updateTopologyHelper;
      m_backupRestoreRepositoryHelper = backupRestoreRepositoryHelper;
      m_externalRepositoryUpgradeHelper = externalRepositoryUpgradeHelper;
   }


   @Override
   public void perform() {
      // When no restore is needed it returns without logging or doing anything.
      if (!BackupRepositoryOperation.isBackupRestoreRequired(m_updateTopologyHelper, m_backupRestoreRepositoryHelper, m_externalRepositoryUpgradeHelper)) {
         return;
      }

      s_logger.info("Performing restore of the repository");

      try {
         // The restore covers only PostgreSQL data from the named backup file. Configuration and
         // topology are left out, identity-store verification and the search-index rebuild are
         // skipped, no restart follows, and the file is not treated as uploaded.
         RestoreJobParam restoreParams = new RestoreJobParam.Builder()
            .withRestart(false)
            .withUploaded(false)
            .withNoConfig(true)
            .withNoTopology(true)
            .withSkipIdentityStoreVerification(true)
            .withSkipRebuildSearchIndex(true)
            .withTsbakPath(m_backupRestoreRepositoryHelper.getBackupFileName())
            .withPostgresOnly(true)
            .build();

         // The job receives its parameters as this serialized string; a serialization failure is
         // handled by the catch below like a job failure.
         String serializedParams = restoreParams.serialize(m_mapper);

         m_asyncJobRunner.run(JobDefinitions.RestoreJob.toString(), serializedParams);
      } catch (Exception exception) {
         // Report any exception to the user.
         throw new InstallerException("Error performing restore", exception).setMessageKey("upgrader.restore_repository_error");
      }
   }
}
