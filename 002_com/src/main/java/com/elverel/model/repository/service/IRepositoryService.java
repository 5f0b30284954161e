package com.elverel.model.repository.service;

import com.elverel.model.repository.RepositoryException;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The repository's storage service for large binary objects.
 *
 * A RepositoryData is a record we store in the database. See the RepositoryData*.hbm.xml spring files and
 * the com.elverel.model.repository.RepositoryData POJO.
 *
 * Deletions happen asynchronously.
 */
public interface IRepositoryService
{
    /**
     * Insert a blob with the given source name into the repository.
     *
     * @param in          the stream to read the blob from
     * @param sourceName  the name of the source of the blob
     *
     * @return the id of the inserted record
     *
     * @throws RepositoryException if the blob cannot be inserted into the repository; see the exception message
     * for details about the failure.
     */
    long insert( InputStream in, String sourceName )
        throws RepositoryException;

    /**
     * Counterpart of insert that takes the content as a String instead of a stream. It returns the
     * long id of the new record.
     */
    long insertString( String in, String sourceName )
        throws RepositoryException;

    /**
     * Counterpart of insert that takes inputLocation, the place to read the content from, instead
     * of the content itself. It returns the long id of the new record.
     */
    long insertFile( String inputLocation, String sourceName )
        throws RepositoryException;

    /**
     * Delete the blob with the given repository id and marks it for cleanup if necessary.
     */
    Future<?> delete( Long repoRef );

    /**
     * Deletes a list of blobs with the given repository ids and marks them for cleanup if necessary
     */
    Future<?> deleteList( List<Long> repoRefs );

    /**
     * Returns a byte[] of documents in the repository.
     *
     * @param id          the repository id of the blob
     *
     * @return byte[] with the document
     *
     * @throws RepositoryException if the blob cannot be read; see the exception for details on what went wrong
     */
    byte[] get( long id )
        throws RepositoryException;

    /**
     * Writes the document in 'id' to the location 'outputLocation'
     *
     * @param outputLocation the location to write the document
     * @param id             the repository id of the blob
     * @throws RepositoryException if the blob cannot be read; see the exception message for details about what
     *                             went wrong
     */
    void getFile( String outputLocation, long id )
        throws RepositoryException;

    /**
     * Deletes orphaned records in the database and from underlying storage.
     *
     * A repository data may be orphaned if it was deleted, or it was inserted but no one updated the underlying workbook.
     *
     * Suppose an http call is made to delete a workbook. That would get to #delete and update its record in the database.
     * After that, TVS will do a database update to delete the workbook. This may not happen.
     *
     * Suppose a workbook is uploaded via an http call. And suppose the caller updates the database to
     * point to the new repository data, but doesn't delete the old repository data.
     *
     * This method finds those orphaned records and deletes their underlying storage.
     */
    void deleteOrphanedRecords()
        throws RepositoryException;
}
