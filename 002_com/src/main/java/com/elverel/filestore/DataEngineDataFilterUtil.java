package com.elverel.filestore;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is where we determine what we're going to include in a backup for the filestore-dataengine. 
 *
 */
public final class DataEngineDataFilterUtil 
{
    /**
     * Our logger
     **/
    private static Logger s_logger = LoggerFactory.getLogger(DataEngineDataFilterUtil.class);

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private DataEngineDataFilterUtil() { };

    /**
     * Indicates that the folder holds folder ids which need to be fetched from the
     * external source.
     */
    public final static String TO_FETCH_FOLDERIDS_FILETYPE = "ToFetchFolderIds";

    /**
     * Indicates that the folder hold files that have been fetched from an external source
     * and need to be reconciled to the dataengine.
     */
    public final static String TO_RECONCILE_WITH_EXTERNAL_SOURCE_FILETYPE = "ToReconcileWithExternalSource";

    /**
     * Indicates the that folder holds file ids which need to be removed
     * from the external source.
     */
    public final static String TO_DELETE_FOLDERIDS_FILETYPE = "ToDeleteFolderIds";

    /**
     * Files and folders whose names contain this extension are excluded from backups.
     */
    public final static String TRANSFERRING_FOLDER_EXTENSION = "_TDFSTRNSFR";

    /**
     * Avoid backing up files of these types
     */
    public final static Set<String> INTERNAL_FILETYPES;

    static {
        Set<String> types = new HashSet<String>();
        types.add(TO_FETCH_FOLDERIDS_FILETYPE);
        types.add(TO_RECONCILE_WITH_EXTERNAL_SOURCE_FILETYPE);
        types.add(TO_DELETE_FOLDERIDS_FILETYPE);
        // Wrapped as unmodifiable so other classes cannot change what is excluded at run time.
        INTERNAL_FILETYPES= Collections.unmodifiableSet(types);
    }

    /**
     * There are certain paths that we know are worth excluding. 
     * 
     * @param file the file to check for exclusion
     * @return false, if a file should be included in the backup, otherwise true.
     */
    public static boolean excludeFromBackup(File file)
    {
        // Only the entry's own name is checked, not its path. "run-dataengine" and the transfer
        // extension match anywhere in the name. "conf" and the internal types must match the whole
        // name. Any single match excludes the entry, and the same rules apply to files and
        // directories.
        boolean rval = false;
        if (file.getName().contains("run-dataengine")) {
            rval = true;
        }
        if (file.getName().contains(TRANSFERRING_FOLDER_EXTENSION)) {
            rval = true;
        }
        if (file.getName().equals("conf")) {
            rval = true;
        }
        // exclude internal file types.
        if (INTERNAL_FILETYPES.contains(file.getName())) {
            rval = true;
        }
        s_logger.trace("Including file {} in backup? {}", file, !rval);
        if (rval) {
            s_logger.debug("Excluding file from backup: {}", file);
        }
        return rval;
    }

    
    /**
     * Calculate the size of all the files that will included in the
     * backup. Follows the rules declared in DataEngineDataFilterUtil.
     */
    public static long estimateBackupSize(Path dataEngineDatabaseDir) throws IOException
    {
        s_logger.debug("Start - Estimating backup size.");
        // A missing root fails with IllegalArgumentException before any walking starts.
        Preconditions.checkArgument(Files.exists(dataEngineDatabaseDir));

        // A one-element array, because the anonymous visitor can only capture effectively final
        // locals.
        final long[] sizeInBytes = {0};

        Files.walkFileTree(dataEngineDatabaseDir, new FileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                // Skipping the subtree means nothing below an excluded directory is counted,
                // whatever its name.
                if (excludeFromBackup(dir.toFile())) {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                if (excludeFromBackup(file.toFile())) {
                    return FileVisitResult.CONTINUE;
                }
                
                // walkFileTree does not follow links by default, so a link to a directory arrives
                // here as a file and is not counted.
                if (!Files.isRegularFile(file)) {
                    return FileVisitResult.CONTINUE;
                }

                // File.length gives 0 for a file deleted since it was visited, so such a file adds
                // nothing.
                sizeInBytes[0] = sizeInBytes[0] + file.toFile().length();

                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
                // Handle the situation where a file or directory below the root is deleted while
                // we are walking the file tree, and we are no longer able to get its
                // basic file attributes.
                if (exc instanceof NoSuchFileException && !file.equals(dataEngineDatabaseDir)){
                    s_logger.info("NoSuchFileException for path {} while walking tree for {}. Skipping subtree.",
                            file.toString(), dataEngineDatabaseDir.toString());
                    return FileVisitResult.SKIP_SUBTREE;
                } else {
                    // Any other failure, or the root itself vanishing, aborts the whole estimate.
                    throw exc;
                }
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                // A directory whose listing ended early still yields CONTINUE, so the sum only
                // covers what was read.
                return FileVisitResult.CONTINUE;
            }
        });

        s_logger.debug("Done - Estimating backup size. Result = [{}]bytes", sizeInBytes[0]);
        return sizeInBytes[0];

    }   
}
