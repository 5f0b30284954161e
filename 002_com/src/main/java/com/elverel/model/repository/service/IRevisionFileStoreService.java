package com.elverel.model.repository.service;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * A FileStoreService interface suitable for storing versions of files, repeatedly putting the same filename
 * will return information about the last write.
 */
public interface IRevisionFileStoreService
{

    /**
     * Save the specified file with the specified filename, optionally returning the file written.
     *
     * The file written will be a random access read interface that supports reading, but not a delete method.
     *
     * @param filename the filename in the underlying store to store the file as.
     * @param file the file to store in the file store.
     * @throws Exception on error.
     */
    File putRevisionFile( String filename, File file )
        throws Exception;

    /**
     * Get a reference to the specified file.
     * @param filename the filename
     * @return a handle to the file or null if it doesn't exist.
     * @throws Exception
     */
    ReadOnlyFile getRevisionFile( String filename )
        throws Exception;

    /**
     * Deletes the specified file for the specified ID.
     * @param filename the filename to delete.
     * @throws Exception
     */
    void deleteRevisionFile( String filename )
        throws Exception;

    /**
     * Deletes the specified files.
     * @param filenames the filenames to delete.
     * @throws Exception
     */
    void deleteRevisionFiles( List<String> filenames )
        throws Exception;

    /**
     * Delete orphaned files. Orphaned files are files without valid entries in the underlying storage (i.e. DB).
     * We will delete all files using the backup interface from 0 to lastModifiedAt. Each file will be looked up
     * in the underlying storage, if there are no matches then it will be deleted.
     * @param orphanedFilenames the list of orphaned files that need to be deleted.
     * @param lastModifiedAt the threshold for orphaned, any files created before this will be deleted.
     * @throws Exception
     */
    void cleanupOrphanedFiles( List<String> orphanedFilenames, Date lastModifiedAt )
        throws Exception;

    /**
     * Return the virtual store timestamp.
     */
    Date getFileStoreTimestamp();

}
