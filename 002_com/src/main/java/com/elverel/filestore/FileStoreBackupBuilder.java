package com.elverel.filestore;

import com.elverel.externalstorage.DirectoryCopyResult;
import com.elverel.externalstorage.IncrementalDirectoryCopier;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.util.filesystem.FileSystemDirectoryLinker;
import com.elverel.tabadmin.backup.BackupResult;
import com.elverel.tabadmin.backup.ServiceInstanceBackupBuilder;
import com.elverel.tabadmin.backup.ServiceInstanceBackupParams;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates backup of filestore (with embedded dataengine) data.
 */
public class FileStoreBackupBuilder extends ServiceInstanceBackupBuilder 
{
    /**
     * A factor multiplied by the backup size to get extra space that must stay free. It is read
     * with no default.
     */
    public static final String NATS_DISK_SPACE_BUFFER_KEY = "nats.copy.disk_space_buffer";

    /**
     * Our logger
     **/
    private static Logger s_logger = LoggerFactory.getLogger(FileStoreBackupBuilder.class);

    /**
     * Directories under the datengine database directory whose names are at least
     * this long are treated as guids and linked rather than recursed into.
     */
    private static final int GUID_MIN_LENGTH = 32;

    /**
     * The path to the actual database directory. Fetched from the service configuration.
     **/
    private final Path m_dataEngineDatabaseDir; 
    /**
     * Settings are kept for the disk-space factor and for the incremental copier.
     */
    private final IConfigurationSettings m_settings;

    /**
     * Creates a backup builder for the local dataengine database directory.
     */
    public FileStoreBackupBuilder(ServiceEnvironment serviceEnvironment, IConfigurationSettings settings)
    {
        super(serviceEnvironment);
        // The database path is resolved once here, so later config changes are not picked up by
        // this instance.
        m_dataEngineDatabaseDir = BackupRestoreUtils.getDataEngineDatabaseDir(settings); 
        m_settings = settings;
    }

    /**
     * Links the dataengine database directory into the backup write path, unless the
     * controller is colocated.
     */
    @Override
    protected BackupResult generateBackup(ServiceInstanceBackupParams serviceInstanceParams)
    {
        // Assemble the backup path.
        Path writePath = Paths.get(serviceInstanceParams.getWritePath());
        // The backup lands in <writePath>/dataengine.
        Path targetDir = writePath.resolve(BackupRestoreUtils.DATAENGINE_BACKUP_DIR);
        FileSystemDirectoryLinker linker = new FileSystemDirectoryLinker();

        // Validate the local directory exists
        if (!Files.exists(m_dataEngineDatabaseDir)) {
            // A missing directory throws rather than returning an ERROR result.
            throw new RuntimeException ("DataEngine database directory does not exist at " + m_dataEngineDatabaseDir);
        }

        // In this case nothing is written under writePath, yet SUCCESS is still returned.
        if (serviceInstanceParams.isControllerColocated()){
            // Nothing is linked when the controller is colocated.
            s_logger.info("Controller is collocated. Not linking {} to {}", m_dataEngineDatabaseDir, targetDir);
        }
        else {
            s_logger.info("Linking {} to {}.", m_dataEngineDatabaseDir, targetDir);
            try {
                // processDirectory uses createDirectory, so an existing dataengine folder or a
                // missing writePath makes the backup fail.
                processDirectory(m_dataEngineDatabaseDir, targetDir, linker);
            }
            catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
        // return the specified result.
        return new BackupResult(writePath, BackupResult.Status.SUCCESS, null);
    }

    /**
     * Estimates the backup size as the size of the files under the database directory
     * that are included in the backup.
     * 
     * @return the estimated backup size
     */
    public long estimateBackupSize() throws IOException
    {
        return DataEngineDataFilterUtil.estimateBackupSize(m_dataEngineDatabaseDir);
    }

    double getDiskSpaceBuffer()
    {
        return m_settings.getDouble(NATS_DISK_SPACE_BUFFER_KEY);
    }

    void validateAvailableDiskSpace(Path source, Path target)
        throws Exception
    {
        long backupSize = DataEngineDataFilterUtil.estimateBackupSize(source);
        s_logger.info("Backup size: {}", backupSize);
        // The cast truncates. Example: backup 1000 bytes and factor 0.1 give a buffer of 100.
        long bufferSize = (long) (backupSize * getDiskSpaceBuffer());
        s_logger.info("Buffer size: {} (factor: {})", bufferSize, getDiskSpaceBuffer());

        FileStore targetFileStore = Files.getFileStore(target);
        // The target is measured with the same exclusion rules, so excluded files already there
        // are not counted.
        long targetSize = DataEngineDataFilterUtil.estimateBackupSize(target);
        s_logger.info("Target directory size: {}", targetSize);

        long availableSpace = targetFileStore.getUsableSpace();
        s_logger.info("Available space on target filesystem: {}", availableSpace);

        // Get the size we need to copy. It is the difference between the backupSize and the targetSize.
        long delta = backupSize - targetSize;
        // The buffer is based on the full backup, not the delta. Example: backup 1000, target 400,
        // buffer 100 needs 700. With target 1200 the delta is negative, so only the buffer of 100
        // is needed.
        long requiredSpace = (delta >= 0 ? backupSize - targetSize : 0) + bufferSize;
        s_logger.info("Required space: {}", requiredSpace);

        if ((availableSpace - requiredSpace) < 0) {
            throw new IllegalStateException(
                String.format("There is not enough space on the target filesystem. " +
                              "Required: %d, available: %d, " +
                              "backup size: %d, target directory size: %d, buffer space required: %d.",
                              requiredSpace, availableSpace, backupSize, targetSize, bufferSize)
            );
        }

        s_logger.info("Validated available disk space.");
    }

    public BackupResult copyToPath(Path source, Path target)
    {
        try {
            String sourceDirectoryName = source.getFileName().toString();
            // Copies into a folder named after the source, e.g. source /a/data with target /b
            // gives /b/data.
            Path targetDirectory = target.resolve(sourceDirectoryName);

            s_logger.info("Copying data from {} to {}", source, targetDirectory);

            CopyOption[] copyOptions = new CopyOption[] { StandardCopyOption.COPY_ATTRIBUTES };

            // Copying a directory with Files.copy creates only the empty directory and its
            // attributes. It must exist before the size check, which calls getFileStore on it and
            // requires it to exist.
            if (!targetDirectory.toFile().exists()) {
                // Create the target directory if it doesn't exist yet.
                Files.copy(source, targetDirectory, copyOptions);
            }

            // Validate disk space.
            validateAvailableDiskSpace(source, targetDirectory);

            // Begin the copyout of data
            DirectoryCopyResult result =
                IncrementalDirectoryCopier.copy(source, targetDirectory, m_settings);

            s_logger.info("Elapsed time {}", result.getElapsedString());

            s_logger.info("Number of files copied: {}", result.getCountOfFilesCopied());
            s_logger.info("Source directory: {}", result.getSource());
            s_logger.info("Destination directory: {}", result.getDestination());
            s_logger.info("Size of data copied (bytes): {}", result.getSizeOfDataCopied());
            s_logger.info("Number of files with problems: {}", result.getFilesWithProblems().size());

            // A problem with any single file makes the whole result ERROR, even though the other
            // files were copied.
            if (!result.getFilesWithProblems().isEmpty()) {
                s_logger.error("Encountered problems copying these files to the share.");

                result.getFilesWithProblems().forEach(row -> {
                    s_logger.error(String.format("file=\"%s\", error=\"%s\"",
                        row.getFile().getAbsolutePath(),
                        row.getException() != null ? row.getException().getLocalizedMessage() : "No related exception."));
                });

                Exception e = new IOException(
                                    "Encountered an error copying " +
                                        result.getFilesWithProblems().size() + " " +
                                        "file(s). See logs for details.");

                // The result reports target, not targetDirectory.
                return new BackupResult(target, BackupResult.Status.ERROR, e);
            }

            return new BackupResult(target, BackupResult.Status.SUCCESS, null);

        } catch (Exception e) {
            // Every failure, including too little disk space, comes back as an ERROR result rather
            // than being thrown.
            return new BackupResult(target, BackupResult.Status.ERROR, e);
        }
    }

    /**
     * Recursively process directory, using linker to link directories
     * whose names are at least the length of a GUID.
     * @param source
     * @param targetDir
     * @param linker
     * @throws IOException
     */
    private void processDirectory(Path source, Path targetDir, FileSystemDirectoryLinker linker)
    throws IOException
    {
        // Make sure the directory is made
        Files.createDirectory(targetDir);

        // Traverse the internal files and directories of the source, linking
        // GUID-named directories and copying files
        for (File file : source.toFile().listFiles()) {
            if (DataEngineDataFilterUtil.excludeFromBackup(file)) {
                s_logger.debug("Skipping backup for {}", file.getAbsolutePath());
            }
            else {
                Path linkTarget = targetDir.resolve(file.getName());
                // Any directory name of 32 or more characters qualifies. The whole directory is
                // linked, so the exclusion rules are not applied inside it.
                if (file.isDirectory() && file.getName().length() >= GUID_MIN_LENGTH) {
                    // link a GUID-named directory
                    s_logger.info("Linking {} to {}", file.toPath(), linkTarget);
                    linker.createLink(file.toPath(), linkTarget);
                }
                else if (file.isDirectory()) {
                    // recurse into other directories
                    processDirectory(file.toPath(), linkTarget, linker);
                }
                else if (file.isFile()) {
                    // copy the file
                    Files.copy(file.toPath(), linkTarget);
                }
            }
        }
    }
}
