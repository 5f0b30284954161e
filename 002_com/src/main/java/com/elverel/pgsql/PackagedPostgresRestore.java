/*
 * Restores the packaged PostgreSQL repository by driving a database maintenance client through
 * asynchronous operations. Each operation is begun by a call that returns a TFuture and finished
 * by a matching complete call that waits on that future. prepareTargetRestoreDatabase initializes
 * a temporary database and starts it on the restore port, returning its path. commitImpl stops
 * that database and makes it the default instance, while rollbackImpl stops it and deletes its
 * config and data directories; both read the path from the temp_db_identifier state property.
 * determineRequired adds the size of the current data directory to the space the base class asks
 * for.
 */
package com.elverel.pgsql;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.vallalor.core.config.IAppConfig;
import com.elverel.db.maintenance.endpoint.DatabaseMaintenance;
import com.elverel.db.maintenance.endpoint.TFuture;
import com.elverel.db.maintenance.endpoint.TOperationInProgressException;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.tabadmin.restore.RestoreRequirements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.io.FileUtils;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages restoring the packaged Tableau Server PostgreSQL
 * repository. The repository is restored from a pg_dump of the repository.
 * 
 * Most of the work is performed by the Database Manager, running commands
 * to initdb a temporary repository in a different location, starting it on
 * a different port, and finally making it the default instance.
 */
public class PackagedPostgresRestore extends PostgresRestoreBase {
  private static final Logger LOGGER = LoggerFactory.getLogger(PackagedPostgresRestore.class);

  /**
   * Retries a start call only while the server reports another operation in progress. Delays
   * double from 250 ms up to a 2000 ms cap (250, 500, 1000, 2000, 2000...), and no retry count or
   * duration limit is set here.
   */
  private RetryPolicy m_startRetryPolicy = new RetryPolicy()
    .retryOn(ImmutableList.of(TOperationInProgressException.class))
    .withBackoff(250L, 2000L, TimeUnit.MILLISECONDS)
    ;
  /**
   * Retries a complete call after I/O or Thrift transport failures, with the same 250 to 2000 ms
   * backoff; any other exception type ends the retries.
   */
  private final RetryPolicy m_completionRetryPolicy = new RetryPolicy()
      .retryOn(ImmutableList.of(IOException.class,
                                TTransportException.class))  // Caused by network errors.
      .withBackoff(250L, 2000L, TimeUnit.MILLISECONDS);

  /**
   * Constructor
   * 
   * @param app {@link IAppConfig}
   * @param userInfoReader {@link RepositoryUserInfoReader}
   * @param env {@link ServiceEnvironment}
   * @param objectMapper {@link ObjectMapper}
   */
  public PackagedPostgresRestore(IAppConfig app, RepositoryUserInfoReader userInfoReader, ServiceEnvironment env, ObjectMapper objectMapper) {
    super(app, RepositoryFlavor.PACKAGED, userInfoReader, env, objectMapper);
  }
  
  
  /**
   * Alternate constructor.  The caller is allowed complete control over all the parameters
   * that normally are obtained or derived from the service environment and its settings.
   * 
   * @param app {@link IAppConfig}
   * @param infoReader {@link RepositoryUserInfoReader}
   * @param env {@link ServiceEnvironment}
   * @param objectMapper {@link ObjectMapper}
   * @param dbMaintenancePort
   * @param postgresHost
   * @param postgresPort
   * @param sslCert
   * @param sslmode
   */
  public PackagedPostgresRestore(IAppConfig app, 
                                 RepositoryUserInfoReader infoReader, 
                                 ServiceEnvironment env, 
                                 ObjectMapper objectMapper, 
                                 int dbMaintenancePort, 
                                 String postgresHost, 
                                 int postgresPort, 
                                 File sslCert, 
                                 String sslmode) {
    super(app, RepositoryFlavor.PACKAGED, infoReader, env, objectMapper, dbMaintenancePort, postgresHost, postgresPort, sslCert, sslmode);
  }
  
  
  /**
   * Runs initdb for a temporary database, then starts it on getPostgresPort(), waiting up to 5
   * minutes (300000 ms) for each operation to finish, and returns the path that initialization
   * reports. futureRef is an AtomicReference so that each completion lambda reads the future set
   * just before it, and it is reused for the second operation. Any failure, including exhausted
   * retries, is rethrown unchecked.
   */
  @Override
  protected String prepareTargetRestoreDatabase(DatabaseMaintenance.Client client, Properties state, PgsqlBackupMetadata backupMetadata, Path backupPath) {
    try {
      AtomicReference<TFuture> futureRef = new AtomicReference<>();
      
      LOGGER.info("Running initdb");
      futureRef.set(Failsafe
        .with(m_startRetryPolicy)
        .get(() -> client.initializeTemporaryDatabase())
      );

      String dbpath = Failsafe
        .with(m_completionRetryPolicy)
        .get(() -> client.completeInitializeTemporaryDatabase(futureRef.get(), TimeUnit.MINUTES.toMillis(5)))
      ;

      // The start can only be requested after initialization has completed, because it needs the
      // path that the completion call returns.
      LOGGER.info("Starting temporary database at {} on port {}", dbpath, getPostgresPort());
      futureRef.set(Failsafe
        .with(m_startRetryPolicy)
        .get(() -> client.startDatabaseOnPort(dbpath, getPostgresPort()))
      );
      
      Failsafe.with(m_completionRetryPolicy)
              .run(() -> client.completeStartDatabase(futureRef.get(), TimeUnit.MINUTES.toMillis(5)));
      
      return dbpath;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  
  /**
   * Stops the temporary database and waits up to 5 minutes for the stop. Only then does it ask for
   * the database to become the default instance under this service's identity, waiting up to 4
   * hours (14400000 ms) for that step. Failures are rethrown unchecked, so the commit halts at the
   * first step that fails. The lambda returns null only because withDatabaseClient expects a
   * result.
   */
  @Override
  protected void commitImpl(Properties state, Path backupPath) {
    LOGGER.info("Finalizing the pgsql restore from backup directory {}", backupPath);

    String dbpath = state.getProperty("temp_db_identifier");

    withDatabaseClient((DatabaseMaintenance.Client client) -> {
        try {
          AtomicReference<TFuture> futureRef = new AtomicReference<>();
      
          LOGGER.info("Stopping temporary database at {}", dbpath);
          futureRef.set(Failsafe
            .with(m_startRetryPolicy)
            .get(() -> client.stopDatabase(dbpath))
          );

          Failsafe
            .with(m_completionRetryPolicy)
            .run(() -> client.completeStopDatabase(futureRef.get(), TimeUnit.MINUTES.toMillis(5)));

          LOGGER.info("Making the temporary db at {} the default instance", dbpath);
          futureRef.set(Failsafe
            .with(m_startRetryPolicy)
            .get(() -> client.makeDefaultDatabaseInstance(dbpath, getServiceEnvironment().getIdentity().toString()))
          );
          
          Failsafe
            .with(m_completionRetryPolicy)
            .run(() -> client.completeMakeDefaultDatabaseInstance(futureRef.get(), TimeUnit.HOURS.toMillis(4)));  // makeDefaultDatabaseInstance can take a LONG time!
        } catch (Exception ex) {
          throw new RuntimeException(ex);
        }

        return null;
    });

  }


  /**
   * Unlike commit, a failure while stopping the temporary database is only logged, so the
   * directory cleanup below still runs.
   */
  @Override
  protected void rollbackImpl(Properties state, Path backupPath) {
    LOGGER.info("Rolling back the pgsql restore from backup directory {}", backupPath);
    String dbpath = state.getProperty("temp_db_identifier");

    withDatabaseClient((DatabaseMaintenance.Client client) -> {
        try {
          AtomicReference<TFuture> futureRef = new AtomicReference<>();
          
          LOGGER.info("Stopping temporary database at {}", dbpath);
          futureRef.set(Failsafe
            .with(m_startRetryPolicy)
            .get(() -> client.stopDatabase(dbpath)));
          Failsafe
            .with(m_completionRetryPolicy)
            .run(() -> client.completeStopDatabase(futureRef.get(), TimeUnit.MINUTES.toMillis(5)));
        } catch (Exception ex) {
          LOGGER.warn("Error stopping temporary database.  Message: " + ex.getMessage());
        }

        return null;
    });
    
    // Cleanup of the temporary database locations in case they linger.
    try {
      // For a path /t and config name n, the deleted directories are /t/data/n/config and
      // /t/data/n/data. deleteQuietly does not throw, and any other failure, such as a missing
      // temp_db_identifier making Paths.get fail, is logged and ignored.
      Path dbRootPath = Paths.get(dbpath);
      Path configDir = dbRootPath.resolve("data").resolve(getServiceEnvironment().getConfigName()).resolve("config");
      LOGGER.info("Deleting temp config dir {}", configDir);
      FileUtils.deleteQuietly(configDir.toFile());
      
      Path dataDir = dbRootPath.resolve("data").resolve(getServiceEnvironment().getConfigName()).resolve("data");
      LOGGER.info("Deleting temp data dir {}", dataDir);
      FileUtils.deleteQuietly(dataDir.toFile());
    } catch (Exception ignore) {
      LOGGER.warn("Ignoring exception cleaning up temp db at {}.  Message: {}", dbpath, ignore.getMessage());
    }
  }
  
  
  /**
   * Pads the base space requirement with the total byte length of every regular file under the
   * current data directory. For example, a base of 2 GB plus 3 GB of existing data gives 5 GB. The
   * list of required files is passed through unchanged, and an IOException from opening the walk
   * is rethrown unchecked.
   */
  @Override
  public RestoreRequirements determineRequired(Path manifestPath) {
    RestoreRequirements restoreRequirements = super.determineRequired(manifestPath);

    try(Stream<Path> stream = Files.walk(getServiceEnvironment().getDataDir())) {
      long paddingBytes = stream.filter(p -> p.toFile().isFile())
                                .mapToLong(p -> p.toFile().length())
                                .sum();
      
      return new RestoreRequirements(restoreRequirements.getRequiredFiles(), restoreRequirements.getSpaceRequired() + paddingBytes);
    }
    catch(IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }
}
