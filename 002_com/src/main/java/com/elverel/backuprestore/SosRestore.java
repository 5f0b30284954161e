/*
 * Restores SOS data from a backup by handing a directory that contains an sos subdirectory to the
 * injected archiver. run takes either a directory, which it restores in place, or a regular file,
 * which is treated as an archive. For a file, the sos directory is copied into a fresh staging
 * directory under the service temp dir, and the restore runs from there. That staging directory is
 * deleted in the finally block, whether the restore succeeds, finds nothing or throws.
 */
package com.elverel.backuprestore;

import com.elverel.service.ServiceEnvironment;
import com.elverel.sos.IArchiver;
import com.elverel.sos.RestoreResult;
import com.elverel.tabadmin.util.ZipUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SosRestore {
    private static final Logger LOGGER = LoggerFactory.getLogger(SosRestore.class);
    private static final Path SOS_PATH = Paths.get("sos");
    private final ServiceEnvironment m_serviceEnvironment;
    private final IArchiver m_archiver;

    @Autowired
    public SosRestore(ServiceEnvironment serviceEnvironment, IArchiver archiver) {
        m_serviceEnvironment = serviceEnvironment;
        m_archiver = archiver;
    }

    /**
     * Restore SOS information from the backup if it contains an sos directory
     * @param backupPath - path to the backup
     */
    public void run(Path backupPath) {
        // With no archiver, run logs and returns before any staging, so nothing is created or
        // deleted.
        if (m_archiver == null) {
            LOGGER.info("No appropriate Archiver found.");
            return;
        }

        Path pathToRestore = backupPath;
        Path stagedRestoreDir = null;
        try {
            // Any path that is not a regular file, such as a directory, is restored in place;
            // stagedRestoreDir then stays null and cleanup skips it.
            if (backupPath.toFile().isFile()) {
                // If a flat backup has been passed, extract the sos directory
                // from it and perform the restore from there.
                stagedRestoreDir = getStagedRestoreDir();
                pathToRestore = stagedRestoreDir;
                // The staging directory is created even when the archive has no sos entry, so the
                // existence check below fails, the "did not find" branch logs, and finally still
                // removes it.
                Files.createDirectories(pathToRestore);

                if (ZipUtils.contains(backupPath, SOS_PATH)) {
                    ZipUtils.copyDirectoryFromPossibleArchive(backupPath, SOS_PATH,
                                                              pathToRestore.resolve(SOS_PATH));
                }
            }
            // The archiver receives the parent of sos, not the sos directory itself.
            if (Files.exists(pathToRestore.resolve(SOS_PATH))) {
                LOGGER.info("Beginning restore of SOS data from {}", pathToRestore);
                RestoreResult result = m_archiver.restore(pathToRestore);
                LOGGER.info("SOS restore completed. Number of restored objects: {}",
                            result.getNumRestoredObjects());

                if (result.getNumDuplicates() > 0) {
                    LOGGER.info("File ids that were duplicates: {}", StringUtils.join(result.getDuplicatesWithType(), ","));
                }
            }
            else {
                LOGGER.info("Did not find any SOS data to restore from backup: {}", backupPath);
            }
        }
        catch (IOException e) {
            // Staging and copy failures surface unchecked; the finally block still runs first.
            throw new RuntimeException(e);
        }
        finally {
            if (stagedRestoreDir != null) {
                FileUtils.deleteQuietly(stagedRestoreDir.toFile());
            }
        }
    }

    /**
     * Returns a new timestamped staging directory path under the temp directory.
     */
    Path getStagedRestoreDir() {
        // The name takes the current millisecond clock, so a clock value of 1234 gives
        // temp/sos_staging_1234.
        return m_serviceEnvironment.getTempDir().resolve("sos_staging_" + System.currentTimeMillis());
    }
}
