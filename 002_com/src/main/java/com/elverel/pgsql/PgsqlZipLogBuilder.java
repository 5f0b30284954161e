/*
 * Adds PostgreSQL data to a service ziplog. The constructor builds a backup helper aimed at
 * localhost on the given port. When Postgres data is requested and this node is the master
 * Postgres node, gatherZiplogConfigFileInputs adds fresh dump files if Postgres is running
 * (recording them for cleanup) or the raw data directory if it is not. cleanup later deletes only
 * the recorded dump files. Any failure while gathering is logged, and the base-class inputs are
 * still returned.
 */
package com.elverel.pgsql;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.repository.user.IRepositoryUserInfo;
import com.elverel.tabadmin.webapp.asyncjobs.AugmentedZiplogsJobParam;
import com.elverel.tabadmin.ziplogs.ServiceInstanceZipLogBuilder;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PgsqlZipLogBuilder extends ServiceInstanceZipLogBuilder {

  private static final Logger S_LOGGER = LoggerFactory.getLogger(PgsqlZipLogBuilder.class);

  private final PgsqlBackupImpl m_creator;
  /**
   * Only dump files created by this builder go here; the raw data directory is never added, so
   * cleanup never deletes it.
   */
  private final List<Path> m_cleanupList = new ArrayList<>();

  public PgsqlZipLogBuilder(ServiceEnvironment serviceEnvironment,
                            int databasePort,
                            IRepositoryUserInfo adminInfo,
                            File sslCertificate,
                            String sslmode) {
    super(serviceEnvironment);
    m_creator = new PgsqlBackupImpl(serviceEnvironment, "localhost", databasePort, adminInfo, sslCertificate, sslmode);
  }

  @Override
  protected Collection<ZipTarget> gatherZiplogConfigFileInputs(AugmentedZiplogsJobParam params) {
    Collection<ZipTarget> rval = super.gatherZiplogConfigFileInputs(params);
    try {
      // Both conditions must hold; on any other node, or without Postgres data requested, only the
      // base-class inputs are returned.
      if (params.isWithPostgresqlData() && isNodeMasterPgsql(params.getMasterPgsqlNodeId())) {
        if (m_creator.postgresIsRunning()) {
          Path backupDir = m_serviceEnvironment.getTempDir();

          // The dump is written into the service temp directory, and the three expected output
          // files are then zipped with that directory as their base.
          m_creator.backupPostgresql(backupDir);

          S_LOGGER.debug("PostgreSQL is running. Adding dump files.");

          rval.add(new ZipTarget(backupDir.resolve("workgroup.pg_dump"), backupDir));
          rval.add(new ZipTarget(backupDir.resolve("backup.sql"), backupDir));
          rval.add(new ZipTarget(backupDir.resolve("pg_backup_metadata.json"), backupDir));

          m_cleanupList.add(backupDir.resolve("workgroup.pg_dump"));
          m_cleanupList.add(backupDir.resolve("backup.sql"));
          m_cleanupList.add(backupDir.resolve("pg_backup_metadata.json"));
        } else {
          S_LOGGER.debug("PostgreSQL is not running. Adding data folder.");

          // The data root from the environment manifest serves as the base for the data directory
          // target, which is added recursively and unfiltered.
          Path dataRoot = Paths.get(m_serviceEnvironment.getEnvironmentManifest().getRoots().getData());

          rval.add(new ZipTarget.Builder(m_serviceEnvironment.getDataDir(), dataRoot).withRecurse(true).withFilter(false).build());
        }
      }
    } catch (Exception e) {
      // A failure here drops only the Postgres additions; the rest of the ziplog is still
      // produced.
      S_LOGGER.warn("Error while getting Postgres data. Dump files will not be included.", e);
    }

    return rval;
  }

  @Override
  protected void cleanup() {
    for (Path path : m_cleanupList) {
      // deleteQuietly ignores files that were never created or are already gone.
      FileUtils.deleteQuietly(path.toFile());
    }
  }

  private Boolean isNodeMasterPgsql(String masterPgsqlNodeId) {
    String currentNodeId = m_serviceEnvironment.getEnvironmentManifest().getNodeId();
    // Case-insensitive match, so "node1" and "NODE1" count as the same node; a null master ID
    // gives false.
    boolean isMasterPgsql = currentNodeId.equalsIgnoreCase(masterPgsqlNodeId);
    S_LOGGER.debug("Current node ID: {} ,master repository node ID: {} isMasterPgsql: {}", currentNodeId, masterPgsqlNodeId, isMasterPgsql);

    return isMasterPgsql;
  }

  @Override
  protected Collection<Path> getUnfilteredSubtrees(final AugmentedZiplogsJobParam params) {
    List<Path> unfilteredSubtrees = new ArrayList<Path>();

    // Include the Postgres data subtree unfiltered when Postgres data was requested
    if (params.isWithPostgresqlData()) {
      // The data subtree under the data directory is marked unfiltered whenever Postgres data was
      // requested, regardless of node.
      unfilteredSubtrees.add(m_serviceEnvironment.getDataDir().resolve("data"));
    }

    return unfilteredSubtrees;
  }
}
