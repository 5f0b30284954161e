/*
 * Gathers logs for a fixed set of services plus the node's data-dir logs into one zip under the
 * tabadminagent temp directory and returns the zip's path. fetchServiceZiplogsFromLocalNode runs
 * the steps in order: per-service collection, a copy of the node logs, moving all of these into
 * one fresh temp directory, then zipping that directory. Service directories are resolved under
 * the environment root using the installer's current version, falling back to the old version.
 * Failures for a single service or for node logs only log a warning and leave that part out;
 * failures while moving or zipping propagate, and the intermediate directories are removed in a
 * finally block while the zip is left for the caller.
 */
package com.elverel.installer.ert;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.util.AddToZip;
import com.elverel.tabadmin.ziplogs.ServiceInstanceZipLogBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.Deflater;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A stand-alone utility to collect logs from the services running on a current node.
 *
 * This class fetches the logs of the core services, the backup/restore related services, the NLP service
 * and tabadminagent node-level logs.
 *
 */

public class ManualZiplogsUtility {
    private static Logger s_logger = LoggerFactory.getLogger(ManualZiplogsUtility.class);

    private final InstallerConfiguration m_installerConfiguration;
    /**
     * Environment of tabadminagent instance 0, resolved once here; its temp directory holds the
     * node-log copy, the staging directory and the final zip.
     */
    private final ServiceEnvironment m_agentServiceEnvironment;

    /**
     * Five service names that are merged with the core services and NLP below.
     */
    private static final ImmutableSet<String> BACKUP_RESTORE_SERVICES = ImmutableSet.of(
            ServiceConfiguration.PGSQL.getServiceName(),
            ServiceConfiguration.CLUSTERCONTROLLER.getServiceName(),
            ServiceConfiguration.DATABASEMAINTENANCE.getServiceName(),
            ServiceConfiguration.BACKUPRESTORE.getServiceName(),
            ServiceConfiguration.FILESTORE.getServiceName()
    );
    /**
     * Union of the core services, the five services above and NLP; a name found in more than one
     * source is kept once. The unmodifiable set has no defined iteration order, so the order in
     * which services are collected can vary between runs.
     */
    public static final Set<String> SERVICES_TO_COLLECT_LOGS = Stream
            .of(ServiceConfiguration.CORE_SERVICES, BACKUP_RESTORE_SERVICES,
                    ImmutableSet.of(ServiceConfiguration.NLP.getServiceName()))
            .flatMap(Collection::stream)
            .collect(Collectors.toUnmodifiableSet());

    public ManualZiplogsUtility(InstallerConfiguration installerConfiguration) {
        m_installerConfiguration = installerConfiguration;
        m_agentServiceEnvironment = getServiceEnvironment(ServiceConfiguration.TABADMINAGENT.getServiceName(), 0);
    }

    public Path fetchServiceZiplogsFromLocalNode() {
        // Initialized before the try so the finally block always receives a non-null list, even
        // when the first step throws.
        List<Path> serviceLogPaths = new ArrayList<>();
        Path tempDirectoryLogPath = null;
        Path nodeLogsPath = null;
        try {
            serviceLogPaths = getServiceSpecificLogPaths();
            nodeLogsPath = getNodeLogsPath();
            tempDirectoryLogPath = moveLogsToTempDirectory(serviceLogPaths, nodeLogsPath);
            // The zip is written under a separate ziplogs folder, not inside the staging
            // directory, so deleting the staging directory in the finally block leaves the
            // returned archive in place.
            return archiveLogs(tempDirectoryLogPath);
        } catch (Exception ex) {
            s_logger.error("Exception occurred while fetching and archiving ziplogs from local node", ex);
            // Unchecked exceptions are rethrown unchanged; checked ones are wrapped in
            // RuntimeException so the method needs no throws clause.
            Throwables.throwIfUnchecked(ex);
            throw new RuntimeException(ex);
        } finally {
            // Runs on success and on failure; per-service outputs that were already moved are no
            // longer at their old paths, so only leftovers from an interrupted move are removed
            // there.
            deleteTempDirectories(serviceLogPaths, tempDirectoryLogPath, nodeLogsPath);
        }
    }

    private List<Path> getServiceSpecificLogPaths() {
        List<Path> serviceLogPaths = new ArrayList<>();
        for (String serviceName : SERVICES_TO_COLLECT_LOGS) {
            // Each service is tried on its own, so a missing or broken service directory costs
            // only that service's logs; the returned list can be empty.
            try {
                ServiceEnvironment serviceEnvironment = getServiceEnvironment(serviceName, 0);
                ServiceInstanceZipLogBuilder serviceZipLogBuilder = new ServiceInstanceZipLogBuilder(serviceEnvironment);
                serviceLogPaths.add(serviceZipLogBuilder.collectAndGetServiceLogs());
            } catch (Exception e) {
                s_logger.warn("unable to fetch log files for the service {}", serviceName);
            }
        }
        return serviceLogPaths;
    }

    private Path getNodeLogsPath() {
        try {
            // Copies rather than moves data.dir/logs into node_logs under the agent temp
            // directory, so the originals stay put; a missing data.dir property or a copy error
            // yields null, and the zip then holds no node logs.
            Path logDir = Paths.get(m_installerConfiguration.getProperty("data.dir"))
                    .resolve("logs");
            Path nodeHostOutputDir = m_agentServiceEnvironment.getTempDir().resolve("node_logs");
            FileUtils.copyDirectory(logDir.toFile(), nodeHostOutputDir.toFile());
            return nodeHostOutputDir;
        } catch (Exception ex) {
            s_logger.warn("Unable to fetch logs from tabadminagent because of {}", ex.getMessage());
            return null;
        }
    }

    /**
     * Tries the installer's current version first; any exception there triggers a single retry
     * with the old version, and an exception from that retry is not caught and propagates to the
     * caller.
     */
    public ServiceEnvironment getServiceEnvironment(String baseServiceName, int instanceId) {
        try {
            return getEnvironment(baseServiceName, instanceId, m_installerConfiguration.getVersion());
        } catch (Exception e) {
            s_logger.info("Service Directory is not present. Fallback and try to get the old Service directory");
            return getEnvironment(baseServiceName, instanceId, m_installerConfiguration.getOldVersion());
        }
    }

    private ServiceEnvironment getEnvironment(String baseServiceName, int instanceId, String installerVersion) {
        String serviceName = ServiceIdentity.getDirectoryName(baseServiceName, instanceId, installerVersion);
        Path serviceDirectory = m_installerConfiguration.getEnvironmentRoot().resolve(serviceName);
        return ServiceEnvironment.newEnvironmentFromDirectory(serviceDirectory);
    }

    private Path moveLogsToTempDirectory(List<Path> serviceOutputs, Path nodeLogs) throws Exception {
        // The random UUID prefix gives each run its own staging directory inside the shared temp
        // directory.
        Path hostOutputDir = Files.createTempDirectory(m_agentServiceEnvironment.getTempDir(), UUID.randomUUID().toString());
        for (Path serviceOutput : serviceOutputs) {
            // Each output keeps its own file name inside the staging directory; Files.move without
            // options does not replace an existing target.
            Files.move(serviceOutput, hostOutputDir.resolve(serviceOutput.getFileName()));
        }
        if (nodeLogs != null) {
            Files.move(nodeLogs, hostOutputDir.resolve(nodeLogs.getFileName()));
        }
        s_logger.debug("Service outputs moved to " + hostOutputDir);
        return hostOutputDir;
    }

    private Path archiveLogs(Path serviceSpecificLogsDir) throws IOException {
        // A fresh UUID file name under a shared ziplogs folder, whose missing parent directories
        // are created on the next line.
        final Path ziplogsArchive = m_agentServiceEnvironment.getTempDir().resolve("ziplogs").resolve(UUID.randomUUID() + ".zip");
        Files.createDirectories(ziplogsArchive.getParent());
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(ziplogsArchive.toFile()))
        )) {
            // BEST_SPEED favors fast compression over a smaller archive.
            zipOutputStream.setLevel(Deflater.BEST_SPEED);

            try {
                AddToZip.addFile(zipOutputStream, serviceSpecificLogsDir.toFile());
            } catch (Exception e){
                // addFile throws only IOException or unchecked exceptions, and either is rethrown unchanged
                s_logger.error("Error when archiving logs for core service directories", e);
                throw e;
            }
            zipOutputStream.flush();
        }
        s_logger.info("completed archiving logs to {}", ziplogsArchive);
        return ziplogsArchive;
    }

    /**
     * Null paths are skipped; the list is never null because the only caller passes the list it
     * initialized before its try.
     */
    private void deleteTempDirectories(List<Path> coreServiceLogPaths, Path tempDirectoryLogPath, Path nodeLogsPath) {
        for (Path logPath: coreServiceLogPaths) {
            deleteDirectory(logPath.toFile());
        }
        if (tempDirectoryLogPath != null) {
            deleteDirectory(tempDirectoryLogPath.toFile());
        }
        if (nodeLogsPath != null) {
            deleteDirectory(nodeLogsPath.toFile());
        }
    }

    /**
     * IOExceptions are logged, not thrown, so one failed delete does not stop the remaining
     * cleanup or replace the exception from the main work.
     */
    private void deleteDirectory(File dirPath) {
        try {
            FileUtils.deleteDirectory(dirPath);
        } catch (IOException ex) {
            s_logger.warn("An Exception occurred while deleting temporary log directory {}", dirPath);
        }
    }
}
