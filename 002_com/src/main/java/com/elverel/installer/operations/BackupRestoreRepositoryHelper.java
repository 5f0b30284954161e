/*
 * Decides whether the postgres major version changes across an upgrade by comparing the configured
 * version with the one recorded in ZooKeeper-backed cluster properties. It also supplies the
 * backup file name and writes the new version back to those properties. create builds and starts
 * the ClusterPropertiesStore through which every read and write goes; the helper owns that store,
 * and close releases it. The version write uses optimistic concurrency, rereading the cluster
 * properties node and retrying when the node's version has moved.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.sun.jna.Platform;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.backup.BackupConstants;
import com.elverel.tabadmin.cluster.properties.ClusterProperties;
import com.elverel.tabadmin.cluster.properties.ClusterPropertiesStore;
import com.elverel.tabadmin.storage.exceptions.BadVersionException;
import com.elverel.utils.PostgresVersion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helps the repository backup/restore during upgrade: compares postgres versions,
 * provides the backup file name and updates the postgres version in cluster properties.
 */
public class BackupRestoreRepositoryHelper implements AutoCloseable {
    private InstallerConfiguration m_configuration;
    private ClusterPropertiesStore m_clusterPropertiesStore;
    private static Logger s_logger;
    String m_currentPostgresVersion = null;
    Boolean m_isBackupFilePassed = null;
    /**
     * Set once at construction, so every call to getBackupFileName returns the same name.
     */
    String m_defaultGeneratedBackupFileName = null;
    Double m_currentVersion = null;
    Double m_previousVersion = null;

    public BackupRestoreRepositoryHelper(ClusterPropertiesStore clusterPropertiesStore, IConfiguration configuration) {
        m_clusterPropertiesStore = clusterPropertiesStore;
        m_configuration = new InstallerConfiguration(configuration);

        s_logger = LoggerFactory.getLogger(this.getClass());
        // The name is BACKUP_FILE_NAME, an underscore, a
        // year.month.day.hour.minute.second.millisecond timestamp and the .tsbak extension.
        m_defaultGeneratedBackupFileName = BackupConstants.BACKUP_FILE_NAME + "_"
            + new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss.SS").format(new Date()) + ".tsbak";
    }

    /**
     * Lets tests fix the backup file name instead of using a timestamped one.
     */
    @VisibleForTesting
    public BackupRestoreRepositoryHelper(ClusterPropertiesStore clusterPropertiesStore, IConfiguration configuration,
            String defaultBackupFileName) {
        m_clusterPropertiesStore = clusterPropertiesStore;
        m_configuration = new InstallerConfiguration(configuration);

        s_logger = LoggerFactory.getLogger(this.getClass());
        m_defaultGeneratedBackupFileName = defaultBackupFileName;
    }

    public static BackupRestoreRepositoryHelper create (InstallerConfiguration configuration, ObjectMapper mapper,
            Supplier<ZooKeeperConnection> zkConnectionSupplier,
            Supplier<TabadminZNodeLayout> zNodeLayoutSupplier) {
        Supplier<ZooKeeperConnection> zkConnection = Preconditions.checkNotNull(zkConnectionSupplier, "zkConnection must not be null");
        Supplier<TabadminZNodeLayout> zNodeLayout = Preconditions.checkNotNull(zNodeLayoutSupplier, "zNodeLayout must not be null");
        ClusterPropertiesStore clusterPropertiesStore = new ClusterPropertiesStore(zkConnection.get(), zNodeLayout.get(), mapper);
        // The store is started here, before the helper reads from it; the helper closes it in
        // close.
        clusterPropertiesStore.start();
        return new BackupRestoreRepositoryHelper(clusterPropertiesStore, configuration);
    }

    public Boolean isPostgresMajorVersionChange() {
        PostgresVersion current = new PostgresVersion(m_configuration.getPgVersion());
        PostgresVersion previous = null;

        String sPrevious = null;
        try {
            sPrevious = getPreviousPgVersion();
        } catch (Exception ex) {
            // Any failure while reading the recorded version is treated as a major change, which
            // makes the caller back up and restore.
            return true;
        }

        if (sPrevious == null) {
            /* Without a recorded previous version, Linux is treated as a major version change,
             * while other platforms assume the major versions are equal.
             */
            if (Platform.isLinux()) {
                return true;
            }

            s_logger.warn("Failed to obtain previous postgres version. " +
                "Treating them as same postgres version.");
            return false;
        }

        previous = new PostgresVersion(sPrevious);
        s_logger.info("Previous Postgres Version: {}, current postgres version: {}",
            previous.toString(), current.toString());
        // Only the major parts are compared, so a minor update within the same major version
        // returns false.
        return !current.areMajorVersionEqual(previous);
    }

    public String getBackupFileName() {
        return m_defaultGeneratedBackupFileName;
    }

    public void updatePgVersion() {
        try {
            // BadVersionException means another writer changed the node since it was read. Each
            // retry waits from 100 ms, doubling up to 15 s, and rereads the node so that the write
            // carries a fresh version.
            Failsafe.with(new RetryPolicy()
                    .retryOn(ImmutableList.of(BadVersionException.class))
                    .withBackoff(100, 15000, TimeUnit.MILLISECONDS))
                    .run(() -> {
                        ZNode<ClusterProperties> znodeClusterProperties = m_clusterPropertiesStore.
                            getClusterPropertiesZNode();
                        ClusterProperties clusterProperties = znodeClusterProperties.getData();

                        // Update the value of the pg version in cluster properties and call save.
                        clusterProperties.setPostgresVersion(m_configuration.getPgVersion());
                        // The version read together with the data goes with the write, so a write
                        // based on a stale read can be rejected and retried instead of overwriting
                        // a newer change.
                        int version = znodeClusterProperties.getStat().getVersion();
                        m_clusterPropertiesStore.setClusterProperties(clusterProperties, version);
                    });
        } catch (Exception ex) {
            s_logger.error("Failed to update current postgres version: {}", ex.getMessage());
            // Unchecked exceptions propagate unchanged; a checked one is wrapped in the
            // RuntimeException below.
            Throwables.throwIfUnchecked(ex);

            // Should never get here.
            throw new RuntimeException(ex);
        }
    }

    @VisibleForTesting
    Double getMajorVersion(String version) {
        Preconditions.checkNotNull(version, "version can't be null");
        s_logger.debug("getMajorVersion param: " + version);
        // split takes a regex, so the dot is escaped. For example, "9.6.3" gives "9.6" and then
        // 9.6, "12" gives 12.0, and a non-numeric part throws NumberFormatException.
        String [] splittedVersion = version.split("\\.");
        return Double.parseDouble(splittedVersion[0] + (splittedVersion.length > 1 ? "." + splittedVersion[1] : ""));
    }

    @VisibleForTesting
    String getPreviousPgVersion() throws Exception {
        try {
             String previous  = m_clusterPropertiesStore.getClusterProperties().getPostgresVersion();
             // null means no version was recorded; isPostgresMajorVersionChange then decides by
             // platform.
             s_logger.info("Previous pgversion: {}", previous == null ? "null" : previous);
             return previous;
        } catch (Exception ex) {
            s_logger.error("Exception thrown while trying to obtain previous postgres version: {}", ex.getMessage());
            Throwables.throwIfUnchecked(ex);

            // Should never get here.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void close() {
        // Stops the store that create started; call this once the helper is no longer needed.
        m_clusterPropertiesStore.close();
    }
}
