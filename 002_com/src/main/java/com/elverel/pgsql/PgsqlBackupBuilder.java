/*
 * Produces a PostgreSQL backup for one service instance and reports it as a BackupResult.
 * generateBackup refuses to run unless the server answers as running and hands the dumps to
 * PgsqlBackupImpl. Then, unless the job asked to skip it, it checks the output by restoring it
 * into a temporary database. A failed check gives WARNING with the verification error, any other
 * exception gives ERROR, and otherwise the result is SUCCESS.
 */
package com.elverel.pgsql;

import com.vallalor.core.config.IAppConfig;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.tabadmin.backup.BackupResult;
import com.elverel.tabadmin.backup.BackupResult.Status;
import com.elverel.tabadmin.backup.ServiceInstanceBackupBuilder;
import com.elverel.tabadmin.backup.ServiceInstanceBackupParams;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.ports.ControlAppPortsHelper;
import com.elverel.tabadmin.webapp.asyncjobs.GenerateBackupJobParam;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PgsqlBackupBuilder extends ServiceInstanceBackupBuilder {
  private static final String NOT_RUNNING = "Expected PostgreSQL to be running. Cannot create backup.";
  private static Logger s_logger = LoggerFactory.getLogger(PgsqlBackupBuilder.class);
  /**
   * Runs the running-status check, the dumps and the size estimate for this builder.
   */
  private final PgsqlBackupImpl m_impl;
  private final IAppConfig m_app;
  private final RepositoryUserInfoReader m_userInfoReader;


  public PgsqlBackupBuilder(IAppConfig app, RepositoryUserInfoReader userInfoReader, ServiceEnvironment serviceEnvironment, PgsqlBackupImpl pgsqlBackupImpl) {
    super(serviceEnvironment);
    m_app = app;
    m_userInfoReader = userInfoReader;
    m_impl = pgsqlBackupImpl;
  }

  @Override
  protected BackupResult generateBackup(ServiceInstanceBackupParams serviceInstanceParams) {
    Path outputDir = Paths.get(serviceInstanceParams.getWritePath());
    GenerateBackupJobParam jobParams = serviceInstanceParams.getJobParams();

    try {
      if(!m_impl.postgresIsRunning()) {
        s_logger.error(NOT_RUNNING);
        return new BackupResult(outputDir, Status.ERROR, new Exception(NOT_RUNNING));
      }
      
      m_impl.backupPostgresql(outputDir);
      
      // A verification failure downgrades the result to WARNING rather than ERROR: the dump files
      // were written, but restoring them did not succeed.
      if (!jobParams.isSkipVerification()) {
        Optional<Exception> error = verifyBackup(outputDir);
        if (error.isPresent()) {
          return new BackupResult(outputDir, Status.WARNING, error.get());
        }
      }
    } catch (Exception ex) {
      s_logger.error("Error running postgres backup", ex);
      return new BackupResult(outputDir, Status.ERROR, ex);
    }

    return new BackupResult(outputDir, Status.SUCCESS, null);
  }

  /**
   * Restore the backup files created in <code>outputDir</code> into a temporary
   * database to verify them, then roll the temporary restore back.
   *
   * @param outputDir
   * @return the error if the backup cannot be verified, otherwise empty.
   */
  private Optional<Exception> verifyBackup(Path outputDir) {
    s_logger.info("Verifying backup at {}", outputDir);

    PackagedPostgresRestore pgrestore = null;

    TabServiceEnvironment tabServiceEnvironment = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);
    // The ports helper is closed when this try block ends, before the finally block rolls the
    // restore back.
    try (ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(tabServiceEnvironment)) {
      IConfigurationSettings settings = PostgresRestoreBase.loadWorkgroupSettings(m_serviceEnvironment);
      int dbmPort = portsHelper.getPort(settings, "databasemaintenance", 0, "primary");
      Integer restorePort = settings.getInteger("pgsql.verify_restore.port");

      // The restore talks to the local maintenance service on the port found above and runs the
      // restored database on the port from the pgsql.verify_restore.port setting.
      pgrestore = new PackagedPostgresRestore(m_app, 
                                              m_userInfoReader, 
                                              m_serviceEnvironment, 
                                              m_mapper,
                                              dbmPort, 
                                              "localhost",
                                              restorePort,   // This is the port at which the database from the backup will run when performing the restore.
                                              null,  // No SSL certificate.
                                              null);  // Default pgssl mode.

      pgrestore.begin(outputDir);

    } catch (Exception ex) {
      s_logger.warn("Error verifying backup", ex);
      return Optional.of(ex);
    } finally {
      // Rollback runs whenever the restore object was built, even if begin failed. An exception
      // thrown by rollback escapes this method, and generateBackup then reports ERROR.
      if (pgrestore != null) {
        pgrestore.rollback(outputDir);
      }
    }

    s_logger.info("Backup verification succeeded");
    return Optional.empty();
  }
  
  public long estimateBackupSize() throws IOException {
    return m_impl.estimatePgsqlBackupSize();
  }
}
