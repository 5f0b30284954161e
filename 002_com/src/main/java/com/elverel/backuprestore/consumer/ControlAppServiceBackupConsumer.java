package com.elverel.backuprestore.consumer;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.backuprestore.ControlAppRunner;
import com.elverel.backuprestore.RequiredFilesMetaData;
import com.elverel.backuprestore.endpoint.BackupRestoreException;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class determines the dependencies of a service's snapshot prior to its restore, and drives the restore
 * process of that snapshot for a local service.
 */
public class ControlAppServiceBackupConsumer implements IServiceBackupConsumer {
    private static final Logger LOGGER = LoggerFactory.getLogger(ControlAppServiceBackupConsumer.class);

    public static final String DETERMINE_REQUIRED = "determine-required";
    public static final String BEGIN = "begin";
    public static final String COMMIT = "commit";
    public static final String ROLLBACK = "rollback";

    private final ServiceEnvironment m_currentServiceEnvironment;
    private final ControlAppRunner m_controlAppRunner;
    private final ServiceIdentity m_serviceIdentity;

    public ControlAppServiceBackupConsumer(ServiceEnvironment currentServiceEnvironment,
                                           ServiceIdentity serviceIdentity,
                                           ControlAppRunner controlAppRunner) {
        m_currentServiceEnvironment = currentServiceEnvironment;
        m_controlAppRunner = controlAppRunner;
        m_serviceIdentity = serviceIdentity;
    }

    /**
     * Given a service 'snapshot', invoke its restore determine-required command to figure out:
     *    1) the disk space required for this snapshot to be restored.
     *    2) paths to files/folders from snapshot that will be restored.
     *
     * @param manifestFilePath path to the manifest file for a service's snapshot
     * @return result of a service's snapshot analysis
     */
    @Override
    public RequiredFilesMetaData getRequiredFiles(Path manifestFilePath) {
        String serviceIdentityString = m_serviceIdentity.getDirectoryName();
        RequiredFilesMetaData result = new RequiredFilesMetaData();
        Path outputFile = null;
        try {
            outputFile = createControlAppOutputFile();
            // Only file names are passed, not full paths.
            boolean success = executeRestoreAction(serviceIdentityString, DETERMINE_REQUIRED,
                                                   manifestFilePath.getFileName().toString(),
                                                   outputFile.getFileName().toString());
            // A failed command yields empty metadata rather than an exception.
            if (success) {
                result = processOutputFile(outputFile, serviceIdentityString);
            } else {
                LOGGER.debug("Service {} restore {} command failed.", serviceIdentityString, DETERMINE_REQUIRED);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // The output file is deleted whether or not parsing succeeded.
            if (outputFile != null) {
                FileUtils.deleteQuietly(outputFile.toFile());
            }
        }
        return result;
    }

    /**
     * Runs the service's restore BEGIN phase.
     *
     * @param backupFile - the manifest path for the service-backup
     */
    @Override
    public boolean restoreBegin(String serviceIdentity, String backupFile) {
        LOGGER.info("restoreBegin for local service, serviceIdentity {}, backup {}", serviceIdentity, backupFile);
        return executeRestoreAction(serviceIdentity, BEGIN, backupFile);
    }

    /**
     * Runs the service's restore COMMIT phase.
     *
     * @param backupFile - the manifest path for the service-backup
     */
    @Override
    public boolean restoreCommit(String serviceIdentity, String backupFile) throws BackupRestoreException {
        LOGGER.info("restoreCommit for local service, serviceIdentity {}, backup {}", serviceIdentity, backupFile);
        return executeRestoreAction(serviceIdentity, COMMIT, backupFile);
    }

    /**
     * Runs the service's restore ROLLBACK phase.
     *
     * @param backupFile - the manifest path for the service-backup
     */
    @Override
    public boolean restoreRollback(String serviceIdentity, String backupFile) throws BackupRestoreException {
        LOGGER.info("restoreRollback, serviceIdentity {}, backup {}", serviceIdentity, backupFile);
        return executeRestoreAction(serviceIdentity, ROLLBACK, backupFile);
    }

    @VisibleForTesting
    Path createControlAppOutputFile() throws IOException {
        // Created in the data directory with the instance plus "wantedfiles" as prefix and ".txt"
        // as suffix.
        return Files.createTempFile(m_currentServiceEnvironment.getDataDir(),
                m_serviceIdentity.getInstance() + "wantedfiles", ".txt");
    }

    /*
     * Format of control app's output file
     * Line 0 : <path> TAB <bytes_needed_for_restore>
     * Line 1->n: relative paths of files/directories needed from the backup
     */
    @VisibleForTesting
    RequiredFilesMetaData processOutputFile(Path outputFile, String serviceIdentity) throws IOException {
        RequiredFilesMetaData result = new RequiredFilesMetaData();
        List<String> lines = Files.readAllLines(outputFile);
        // With fewer than two lines, nothing is recorded, not even the disk space from line 0.
        if (lines.size() >= 2) {
            String firstLine = lines.get(0);
            // Splitting at the last tab keeps tabs inside the path. "/data\t1024" gives path
            // "/data" and 1024 bytes. A first line without a tab throws
            // StringIndexOutOfBoundsException.
            int tabPos = firstLine.lastIndexOf('\t');
            Path dataDir = Paths.get(firstLine.substring(0, tabPos));
            // A non-numeric byte count throws NumberFormatException.
            long diskSpaceForService = Long.valueOf(firstLine.substring(tabPos + 1));
            LOGGER.debug("Service {} needs {} bytes on {}", serviceIdentity, diskSpaceForService, dataDir);
            result.updateDiskSpaceRequired(dataDir, diskSpaceForService);
            // Paths nested under another listed path are dropped by addUniqueResults.
            result.addUniqueResults(lines.subList(1, lines.size()));
        }
        return result;
    }

    /**
     * The TException is rethrown unchecked, so callers see a RuntimeException rather than a false
     * result.
     */
    boolean executeRestoreAction(String serviceIdentity, String mode, String... fileArgs) {
        try {
            return m_controlAppRunner.executeServiceRestoreAction(serviceIdentity, mode, fileArgs);
        } catch (TException e) {
            throw new RuntimeException(e);
        }
    }
}
