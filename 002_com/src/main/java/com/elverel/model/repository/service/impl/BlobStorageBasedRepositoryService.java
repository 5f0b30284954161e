/*
 * Stores binary payloads in a key-value blob store under keys built from a database record id, and
 * reads them back. The database holds the metadata and, optionally, a copy of the content. Each
 * insert variant and both readers run inside the Spring transaction advice, which calls back into
 * a static body method through a closure class; insertFile is also wrapped in instrumentation
 * advice. Every write goes through writeData, which first persists a row to obtain the id and then
 * uploads the blob synchronously or asynchronously. Reads try blob storage first and can fall back
 * to the database copy, while deletions run in batches through Deleter on a single background
 * thread or on the caller's thread.
 */
package com.elverel.model.repository.service.impl;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.elverel.blobstorage.BlobStorageResultInfo;
import com.elverel.blobstorage.IBlobStorageService;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.repository.RepositoryData;
import com.elverel.model.repository.RepositoryException;
import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.model.repository.service.IRepositoryService;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.PreDestroy;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.hibernate.LobHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * An implementation of {@link IRepositoryService} that stores binary data in a specified key-value blob store while
 * recording metadata in a traditional database.
 */
public class BlobStorageBasedRepositoryService implements IRepositoryService {
    /**
     * Assigned in the static block only after the join point descriptors are built.
     */
    private static final Logger LOGGER;

    /**
     * Copied from the config once; every blob key is this prefix followed by the decimal record
     * id.
     */
    private final String m_blobStorageKeyPrefix;
    private final IBlobStorageService m_blobStorageService;
    private final BlobStorageBasedRepositoryServiceConfig m_config;
    private final IRepositoryDataDao m_repositoryDataDao;
    /**
     * Has a single worker, so deletions submitted through deleteList run one at a time in
     * submission order; shutdown stops it.
     */
    private final ExecutorService m_repositoryDeleteExecutorService;

    // Join point descriptors used by the woven transaction and instrumentation advice
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static Annotation ajc$anno$0;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;

    static {
        // The descriptors must exist before any advised method can run, so they are built first.
        ajc$preClinit();
        LOGGER = LoggerFactory.getLogger(BlobStorageBasedRepositoryService.class);
    }

    /**
     * Creates new instance of {@link BlobStorageBasedRepositoryService} which uses blobStorage for storing binary
     * data and the given repositoryDataDao for metadata.
     *
     * @param blobStorageService The blob storage service used to read and write the repository data.
     * @param config Instance of {@link BlobStorageBasedRepositoryServiceConfig}
     * @param repositoryDataDao The database DAO class used to store the metadata about the repository data.
     */
    public BlobStorageBasedRepositoryService(final IBlobStorageService blobStorageService,
                                             final BlobStorageBasedRepositoryServiceConfig config,
                                             final IRepositoryDataDao repositoryDataDao) {
        // config is dereferenced here, so a null config fails construction with a
        // NullPointerException.
        m_blobStorageKeyPrefix = config.getBlobStorageKeyPrefix();
        m_blobStorageService = blobStorageService;
        m_config = config;

        m_repositoryDataDao = repositoryDataDao;
        m_repositoryDeleteExecutorService = Executors.newFixedThreadPool(1);
    }

    /**
     * This method is called by the Spring framework upon bean destruction. We call shutdown on
     * our executors.
     */
    @PreDestroy
    public void shutdown() {
        // Already submitted Deleter tasks still finish, but no new ones are accepted, so a later
        // deleteList call fails with RejectedExecutionException.
        m_repositoryDeleteExecutorService.shutdown();
    }

    /**
     * Runs insert_aroundBody0 inside the transaction advice. The state array holds this, the
     * stream and the name in slots 0 to 2 for AjcClosure1 to read back, and the boxed id returned
     * by the advice is unboxed here.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public long insert(final InputStream input, final String name) throws RepositoryException {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] state = new Object[] {this, input, name};
        return Conversions.longValue(
                aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                        new BlobStorageBasedRepositoryService$AjcClosure1(state), ajc$tjp_0));
    }

    /**
     * Same pattern as insert, with the Base64 text in slot 1 handed through AjcClosure3 to
     * insertString_aroundBody2 for decoding.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public long insertString(final String data, final String name) throws RepositoryException {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] state = new Object[] {this, data, name};
        return Conversions.longValue(
                aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                        new BlobStorageBasedRepositoryService$AjcClosure3(state), ajc$tjp_1));
    }

    /**
     * Two advices apply: the transaction advice runs AjcClosure7, whose body
     * insertFile_aroundBody6 then runs the instrumentation advice around insertFile_aroundBody4.
     * The dynamic join point is built once here with this and both arguments and travels in state
     * slot 3, so the instrumentation advice sees the real call.
     */
    @Override
    @Instrumented("service.blobStorageBasedRepository.insertFile")
    @Transactional(rollbackFor = Exception.class)
    public long insertFile(final String filePath, final String name) throws RepositoryException {
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, filePath, name);
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] state = new Object[] {this, filePath, name, joinPoint};
        return Conversions.longValue(
                aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                        new BlobStorageBasedRepositoryService$AjcClosure7(state), ajc$tjp_2));
    }

    /**
     * Wraps the single id in a one-element list; the returned Future completes when the background
     * delete finishes.
     */
    @Override
    public Future<?> delete(final Long dataId) {
        return deleteList(Collections.singletonList(dataId));
    }

    @Override
    public Future<?> deleteList(final List<Long> itemsToDelete) {
        // Returns null rather than a Future for a null or empty list, so callers must check before
        // waiting on the result.
        if (itemsToDelete == null || itemsToDelete.isEmpty()) {
            LOGGER.info("No item found in given list to delete.");
            return null;
        }

        // The Deleter keeps a reference to the caller's list rather than a copy, so that list
        // should not change until the Future completes.
        return m_repositoryDeleteExecutorService.submit(new Deleter(itemsToDelete));
    }

    /**
     * Runs get_aroundBody8 through AjcClosure9 inside the transaction advice; the id is boxed into
     * state slot 1, and the advice's Object result is cast back to a byte array.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public byte[] get(final long dataId) throws RepositoryException {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] state = new Object[] {this, Conversions.longObject(dataId)};
        return (byte[]) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                this, new BlobStorageBasedRepositoryService$AjcClosure9(state), ajc$tjp_3);
    }

    /**
     * Same as get, except that the body in getFile_aroundBody10 streams the content into the file
     * at path.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void getFile(final String path, final long dataId) throws RepositoryException {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] state = new Object[] {this, path, Conversions.longObject(dataId)};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new BlobStorageBasedRepositoryService$AjcClosure11(state), ajc$tjp_4);
    }

    /**
     * The DAO selects the records using the configured expiration in minutes; the ids then go
     * through the same batch deletion that deleteList uses.
     */
    @Override
    public void deleteOrphanedRecords() throws RepositoryException {
        // find all older orphaned records and delete them
        final List<Long> orphanRecords =
                m_repositoryDataDao.getOrphanedRecords(m_config.getRepositoryExpirationMinutes());
        if (orphanRecords == null || orphanRecords.isEmpty()) {
            LOGGER.info("No orphan record found to delete.");
            return;
        }
        // run is called directly instead of being submitted, so the batches execute on the
        // caller's thread and any DAO exception propagates to the caller.
        new Deleter(orphanRecords).run();
    }

    /**
     * Writes given data to blob storage. The recordId in database is used to build the key in blob storage.
     *
     * @param data The data to write.
     * @param name Name for the data used solely for logging and for storing in database as filename.
     * @return The repository id under which {@code data} was stored
     * @throws RepositoryException If inserting in database fails or if storing in blob storage fails.
     */
    private long writeData(final Data data, final String name) throws RepositoryException {
        LOGGER.debug(String.format("Inserting \"%s\" in repository.", name));

        final boolean writeToDBAlso = m_config.isWriteToDBAlso();
        final boolean writeAsynchronouslyToBlobStorage = m_config.isWriteToDBAlso();

        // A stream can be read only once, so it is buffered when both the database and blob
        // storage need its content.
        Data dataForDB = data;
        Data dataForBlobStorage = data;
        // File data needs no buffering, because each consumer opens the file itself; a stream is
        // read fully into memory, so it costs its whole size in heap when the database copy is
        // enabled.
        if (writeToDBAlso && data.getInputStream() != null) {
            final byte[] bytes;
            try {
                bytes = IOUtils.toByteArray(data.getInputStream());
            } catch (IOException ioe) {
                throw new RepositoryException(String.format("Failed to read data for \"%s\"", name), ioe);
            }
            // Two separate ByteArrayInputStreams over the same bytes keep independent read
            // positions, so the database write cannot exhaust the copy meant for blob storage.
            dataForDB = new Data(new ByteArrayInputStream(bytes));
            dataForBlobStorage = new Data(new ByteArrayInputStream(bytes));
        }

        // The database row comes first because its id forms the blob key; with rollbackFor =
        // Exception, a later blob failure that throws rolls this row back.
        final long repoId = getRepositoryId(dataForDB, name, writeToDBAlso);

        final String key = getKeyForBlobStorage(repoId);
        LOGGER.debug(
                String.format("Successfully added entry to database for \"%s\"" +
                        "with id \"%d\" and will use key \"%s\" for blob storage", name, repoId, key));

        // A failed synchronous write throws from here; an asynchronous failure is only logged
        // later, after this method has already returned the id.
        writeToBlobStorage(repoId, key, dataForBlobStorage, name, writeAsynchronouslyToBlobStorage);

        return repoId;
    }

    /**
     * Writes {@code data} to database and returns corresponding recordId.
     */
    private long getRepositoryId(final Data data, final String name, final boolean writeToDBAlso)
            throws RepositoryException {
        RepositoryData repositoryData;
        // With the database copy enabled, the content is stored as a LOB; otherwise a row with
        // null content is stored only to obtain an id, and readData treats that row as having
        // nothing to fall back on.
        if (writeToDBAlso) {
            LOGGER.info(String.format("Adding actual data to database for \"%s\"", name));
            final LobHelper lh = m_repositoryDataDao.getLobHelper();
            InputStream inputStream = null;
            boolean closeInputStream = false;
            try {
                // A null stream means the Data was built from a file, which is opened here and
                // closed in the finally block; a stream passed in by the caller is not closed
                // here.
                if (data.getInputStream() == null) {
                    inputStream = new FileInputStream(data.getFile());
                    closeInputStream = true;
                } else {
                    inputStream = data.getInputStream();
                }
                // The length given to createBlob is the stream's available() count, which for the
                // buffered ByteArrayInputStream equals its full remaining size.
                repositoryData = new RepositoryData(name, lh.createBlob(inputStream, inputStream.available()));
                m_repositoryDataDao.persist(repositoryData);
                m_repositoryDataDao.flush(); // Flush now so that database errors surface within this call
            } catch (IOException ioe) {
                final String msg = String.format("Failed to write data to database for \"%s\"", name);
                throw new RepositoryException(msg, ioe);
            } finally {
                if (closeInputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException ioe) {
                        // Closing the input stream should not throw a fatal error so we catch
                        // and log the exception but otherwise allow the operation to proceed.
                        LOGGER.error(
                                String.format(
                                        "Error closing inputStream used to write data to database for \"%s\"", name));
                    }
                }
            }
        } else {
            LOGGER.info(String.format("Adding dummy entry to database for \"%s\"", name));
            repositoryData = new RepositoryData(name, null);
            m_repositoryDataDao.persist(repositoryData);
        }
        return repositoryData.getId();
    }

    /**
     * Writes {@code data} to blob storage.
     */
    private void writeToBlobStorage(
            final long repoId,
            final String key,
            final Data data,
            final String name,
            final boolean writeAsynchronouslyToBlobStorage
    ) throws RepositoryException {
        // The caller's stream or file may be gone once this method returns, so the async path
        // first copies the data into a temporary file that the callbacks own.
        if (writeAsynchronouslyToBlobStorage) {
            LOGGER.info("Writing asynchronously to blob storage");
            final Data copiedData;
            try {
                copiedData = new Data(createCopyOfData(data));
            } catch (IOException ioe) {
                final String msg =
                        String.format(
                                "Failed to copy data for key \"%s\" before initiating asynchronous write to blobstorage",
                                key);
                // A copy failure is thrown synchronously, so it rolls back the database row before
                // any upload starts.
                throw new RepositoryException(msg, ioe);
            }

            // Note that the caller cannot be notified if an exception is thrown in here.
            Futures.addCallback(writeAsynchronouslyToBlobStorage(key, copiedData),
                new FutureCallback<BlobStorageResultInfo>() {
                    // With directExecutor, these callbacks run on the thread that completes the
                    // future from putAsync, or on this thread if the future is already done.
                    @Override
                    @SuppressFBWarnings(
                        value = "NP_PARAMETER_MUST_BE_NONNULL_BUT_MARKED_AS_NULLABLE",
                        justification = "false positive, caused by a bad annotation on FutureCallback"
                    )
                    public void onSuccess(final BlobStorageResultInfo result) {
                        // The temporary copy is removed on both outcomes before the result is
                        // examined; a non-succeeded status is logged as a failure in the same way
                        // as a thrown exception.
                        copiedData.getFile().delete();
                        if (result.getStatus() == BlobStorageResultInfo.Status.SUCCEEDED) {
                            onInsertSuccess(name, repoId, key);
                        } else {
                            onInsertFailure(name, repoId, key, result, null);
                        }
                    }

                    // A null result is passed, so onInsertFailure records this throwable as the
                    // cause.
                    @Override
                    public void onFailure(final Throwable thrown) {
                        copiedData.getFile().delete();
                        onInsertFailure(name, repoId, key, null, thrown);
                    }

                }, MoreExecutors.directExecutor());

        } else {
            LOGGER.info("Writing synchronously to blob storage");
            // The original data is written directly; a non-succeeded status is logged, and the
            // same message is thrown as a RepositoryException, which rolls back the database row.
            final BlobStorageResultInfo blobStorageResultInfo = writeToBlobStorage(key, data);
            if (blobStorageResultInfo.getStatus() != BlobStorageResultInfo.Status.SUCCEEDED) {
                final String msg = onInsertFailure(name, repoId, key, blobStorageResultInfo, null);
                throw new RepositoryException(msg);
            }
            onInsertSuccess(name, repoId, key);
        }
    }

    /**
     * Creates a copy of the given data since the source may be deleted before asynchronous operation over it has
     * completed.
     */
    private File createCopyOfData(final Data data) throws IOException {
        // createTempFile creates an empty file with a unique name in the default temporary
        // directory; the async callbacks delete it when the upload ends.
        final File tempFile = File.createTempFile("blobBasedRepo", ".temp");

        if (data.getFile() != null) {
            FileUtils.copyFile(data.getFile(), tempFile);
        } else {
            // FileUtils.copyInputStreamToFile consumes and closes the source stream, so that
            // stream cannot be read again afterwards.
            FileUtils.copyInputStreamToFile(data.getInputStream(), tempFile);
        }

        return tempFile;
    }

    /**
     * Picks the stream or the file overload of put depending on which field the Data holds; a Data
     * built from a file never uses its null stream.
     */
    private BlobStorageResultInfo writeToBlobStorage(final String key, final Data repositoryData) {
        if (repositoryData.getFile() == null) {
            return m_blobStorageService.put(key, repositoryData.getInputStream());
        }
        return m_blobStorageService.put(key, repositoryData.getFile());
    }

    /**
     * Makes the same choice as the synchronous overload, using putAsync instead of put.
     */
    private ListenableFuture<BlobStorageResultInfo> writeAsynchronouslyToBlobStorage(
        final String key,
        final Data repositoryData
    ) {
        if (repositoryData.getFile() == null) {
            return m_blobStorageService.putAsync(key, repositoryData.getInputStream());
        }
        return m_blobStorageService.putAsync(key, repositoryData.getFile());
    }

    /**
     * Reads data corresponding to {@code dataId} from blob storage. If reading from Blob Storage fails then a
     * fallback to reading form database may be performed based
     * on {@link BlobStorageBasedRepositoryServiceConfig#isFallbackToDBOnRead()}.
     *
     * @param dataId Id of the data which has to be read.
     * @param outputStream Output stream where data has to be written.
     * @throws RepositoryException If {@code dataId} does not exist or there is a problem reading data from repository
     */
    private void readData(final long dataId, final OutputStream outputStream) throws RepositoryException {
        LOGGER.debug(String.format("Reading \"%d\" from repository.", dataId));
        final String key = getKeyForBlobStorage(dataId);
        final BlobStorageResultInfo blobStorageResultInfo = m_blobStorageService.get(key, outputStream);

        // Any non-succeeded status counts as a failed blob read, not just a thrown exception.
        if (blobStorageResultInfo.getStatus() == BlobStorageResultInfo.Status.SUCCEEDED) {
            LOGGER.debug(String.format("Successfully read data from repository with id \"%d\" and key \"%s\"",
                    dataId, key));
            return;
        }
        String msg = String.format(
                "Failed to read data from repository with id \"%d\" and key \"%s\". Response from blob storage: "
                + "Status=%s Reason=%s",
                dataId, key, blobStorageResultInfo.getStatus(), blobStorageResultInfo.getReason());

        // With fallback on, the blob failure is logged only at debug level and the content is
        // copied from the database LOB; with fallback off, the failure is thrown with the blob
        // cause attached when there is one.
        if (m_config.isFallbackToDBOnRead()) {
            if (blobStorageResultInfo.getCause() == null) {
                LOGGER.debug(msg);
            } else {
                LOGGER.debug(msg, blobStorageResultInfo.getCause());
            }
            LOGGER.info("Trying to read from database as a fallback scenario.");
            final RepositoryData repositoryData = m_repositoryDataDao.findById(dataId);
            if (repositoryData == null) {
                msg = String.format("The dataId \"%d\" does not exist in the database.", dataId);
                throw new RepositoryException(msg);
            }
            // Null content is what a row written without the database copy holds, so the fallback
            // only helps for data inserted while database writes were enabled.
            if (repositoryData.getContent() == null) {
                msg = String.format("No content is stored in the database for data id \"%d\"", dataId);
                throw new RepositoryException(msg);
            }
            try {
                // An SQLException from opening the binary stream and an IOException from copying
                // are both wrapped with the id.
                IOUtils.copy(repositoryData.getContent().getBinaryStream(), outputStream);
                LOGGER.debug(String.format("Successfully read data form database for data id \"%d\"", dataId));
            } catch (IOException | SQLException exp) {
                msg = String.format("Failed to read data from database for data id \"%d\"", dataId);
                throw new RepositoryException(msg, exp);
            }
        } else {
            LOGGER.info("Not falling back to database on failure.");
            if (blobStorageResultInfo.getCause() == null) {
                throw new RepositoryException(msg);
            } else {
                throw new RepositoryException(msg, blobStorageResultInfo.getCause());
            }
        }
    }

    /**
     * For example, a prefix of "repo/" and id 42 give the key "repo/42"; reads, writes and deletes
     * all build keys this way.
     */
    private String getKeyForBlobStorage(final long repoId) {
        return m_blobStorageKeyPrefix + Long.toString(repoId);
    }

    /**
     * A method that is invoked upon successfully completing an insert.
     */
    private String onInsertSuccess(final String name, final long repoId, final String key) {
        final String msg =
                String.format("Successfully inserted \"%s\" in repository with id \"%d\" and key \"%s\"",
                        name, repoId, key);
        LOGGER.debug(msg);
        return msg;
    }

    /**
     * A method that is invoked upon a failure to insert data to the blob store.
     */
    private String onInsertFailure(final String name, final long repoId, final String key,
                                 final BlobStorageResultInfo blobStorageResultInfo,
                                 final Throwable exceptionOutsideBlobStorageService) {
        // The synchronous path throws the returned text, while the async callbacks only rely on
        // the logging done here.
        String msg = String.format("Failed to insert \"%s\" data in repository with id \"%d\" and key \"%s\".",
                name, repoId, key);

        if (blobStorageResultInfo != null) {
            msg += String.format(" Response from blob storage: Status=%s Reason=%s",
                blobStorageResultInfo.getStatus(), blobStorageResultInfo.getReason());
        }

        // A cause carried by the blob result takes precedence over the separate throwable; the
        // async onFailure path passes a null result, so its thrown exception is the one logged.
        final Throwable exceptionToRecord =
            (blobStorageResultInfo != null && blobStorageResultInfo.getCause() != null)
            ? blobStorageResultInfo.getCause() : exceptionOutsideBlobStorageService;

        if (exceptionToRecord != null) {
            LOGGER.error(msg, exceptionToRecord);
        } else {
            LOGGER.error(msg);
        }

        return msg;
    }

    // Bodies of the advised methods, invoked through the AspectJ around-closures.

    static final long insert_aroundBody0(final BlobStorageBasedRepositoryService service, final InputStream input,
                                         final String name) throws RepositoryException {
        // Runs with the transaction already open, so the row written by writeData and any failure
        // thrown afterwards fall under that one transaction.
        return service.writeData(service.new Data(input), name);
    }

    static final long insertString_aroundBody2(final BlobStorageBasedRepositoryService service, final String data,
                                               final String name) throws RepositoryException {
        // The whole Base64 text is decoded in memory first; the catch is there only because
        // closing a ByteArrayInputStream declares IOException.
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(new Base64().decode(data))) {
            return service.writeData(service.new Data(inputStream), name);
        } catch (IOException ioe) {
            final String msg = String.format("Failed to insert \"%s\" data in repository", name);
            throw new RepositoryException(msg, ioe);
        }
    }

    static final long insertFile_aroundBody4(final BlobStorageBasedRepositoryService service, final String filePath,
                                             final String name, final JoinPoint joinPoint)
            throws RepositoryException {
        // The path is not checked here; a missing file fails later, when the data is first read.
        final File file = new File(filePath);
        return service.writeData(service.new Data(file), name);
    }

    static final long insertFile_aroundBody6(final BlobStorageBasedRepositoryService service, final String filePath,
                                             final String name, final JoinPoint joinPoint) {
        // Failures from reflection, the advice or the body are all caught as Throwable and
        // rethrown unchanged through sneakyThrow, so a RepositoryException reaches the caller even
        // though this method declares no checked exceptions.
        try {
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            final Object[] state = new Object[] {service, filePath, name, joinPoint};
            // 69648 are the AspectJ flags linking the closure with its join point
            final ProceedingJoinPoint proceedingJoinPoint =
                    new BlobStorageBasedRepositoryService$AjcClosure5(state).linkClosureAndJoinPoint(69648);
            // The Instrumented annotation of insertFile is looked up by reflection on first use
            // and cached in the static field for later calls.
            Annotation annotation = ajc$anno$0;
            if (annotation == null) {
                annotation = BlobStorageBasedRepositoryService.class
                        .getDeclaredMethod("insertFile", String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$0 = annotation;
            }
            return Conversions.longValue(aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static final byte[] get_aroundBody8(final BlobStorageBasedRepositoryService service, final long dataId)
            throws RepositoryException {
        // Buffers the whole content in memory before returning it.
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            service.readData(dataId, outputStream);
            return outputStream.toByteArray();
        } catch (IOException ioe) {
            final String msg = String.format("Failed to read data from repository with id \"%d\"", dataId);
            throw new RepositoryException(msg, ioe);
        }
    }

    static final void getFile_aroundBody10(final BlobStorageBasedRepositoryService service, final String path,
                                           final long dataId) throws RepositoryException {
        // FileOutputStream creates or truncates the file at path before reading starts, so a
        // failed read leaves that file behind.
        try (FileOutputStream outputStream = new FileOutputStream(path)) {
            service.readData(dataId, outputStream);
        } catch (IOException ioe) {
            final String msg =
                    String.format("Failed to read data from repository with id \"%d\" into file \"%s\"", dataId, path);
            throw new RepositoryException(msg, ioe);
        }
    }

    /**
     * Builds one static join point descriptor per advised method, each giving its parameter types,
     * parameter names, declared exception and return type as text.
     */
    private static void ajc$preClinit() {
        final Factory factory =
                new Factory("BlobStorageBasedRepositoryService.java", BlobStorageBasedRepositoryService.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "insert",
                "com.elverel.model.repository.service.impl.BlobStorageBasedRepositoryService",
                "java.io.InputStream:java.lang.String", "input:name",
                "com.elverel.model.repository.RepositoryException", "long"), 97);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "insertString",
                "com.elverel.model.repository.service.impl.BlobStorageBasedRepositoryService",
                "java.lang.String:java.lang.String", "data:name",
                "com.elverel.model.repository.RepositoryException", "long"), 103);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "insertFile",
                "com.elverel.model.repository.service.impl.BlobStorageBasedRepositoryService",
                "java.lang.String:java.lang.String", "filePath:name",
                "com.elverel.model.repository.RepositoryException", "long"), 116);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "get",
                "com.elverel.model.repository.service.impl.BlobStorageBasedRepositoryService", "long", "dataId",
                "com.elverel.model.repository.RepositoryException", "[B"), 138);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getFile",
                "com.elverel.model.repository.service.impl.BlobStorageBasedRepositoryService",
                "java.lang.String:long", "path:dataId", "com.elverel.model.repository.RepositoryException",
                "void"), 153);
    }

    /**
     * The cast to the type variable is erased at run time, so any Throwable, checked ones
     * included, is thrown as is; the RuntimeException return type only lets callers write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds one source, either a file or a stream; whichever constructor is used leaves the other
     * field null, and the service branches on which field is null.
     */
    private final class Data {
        private final File m_file;
        private final InputStream m_inputStream;

        private Data(final File file) {
            m_file = file;
            m_inputStream = null;
        }

        private Data(final InputStream inputStream) {
            m_inputStream = inputStream;
            m_file = null;
        }

        private File getFile() {
            return m_file;
        }

        private InputStream getInputStream() {
            return m_inputStream;
        }
    }

    /**
     * Deletes blob keys and then database rows for a list of ids, in batches of the configured
     * orphan batch size.
     */
    private final class Deleter implements Runnable {
        private final List<Long> m_idsToDelete;

        private Deleter(final List<Long> idsToDelete) {
            m_idsToDelete = idsToDelete;
        }

        @Override
        public void run() {
            LOGGER.info(String.format("Deleting %d orphans in batches of %d", m_idsToDelete.size(),
                    m_config.getOrphanBatchSize()));
            int keysDeleted = 0;

            int from = 0;
            while (from < m_idsToDelete.size()) {
                // For 5 ids and a batch size of 2, the ranges are [0,2), [2,4) and [4,5); Math.min
                // keeps the last end inside the list.
                final int to = Math.min(from + m_config.getOrphanBatchSize(), m_idsToDelete.size());
                LOGGER.debug(String.format("Deleting orphans from %d to %d", from, to));

                // subList is a view of the caller's list, so no ids are copied.
                final List<Long> orphanRecords = m_idsToDelete.subList(from, to);
                final List<Long> idsSuccessfullyDeletedFromBlobStorage =
                        new ArrayList<>(orphanRecords.size());
                // Keys are deleted from blob storage one at a time, and only the ids whose delete
                // succeeded are collected.
                for (Long idToDelete : orphanRecords) {
                    final String keyToDelete = getKeyForBlobStorage(idToDelete);
                    final BlobStorageResultInfo blobStorageResultInfo = m_blobStorageService.delete(keyToDelete);
                    if (blobStorageResultInfo.getStatus() == BlobStorageResultInfo.Status.SUCCEEDED) {
                        idsSuccessfullyDeletedFromBlobStorage.add(idToDelete);
                    } else {
                        // We do not delete this one from repository since we couldn't delete it from blob storage
                        LOGGER.error(String.format("Failed to delete key \"%s\" from Blob Storage", keyToDelete));
                    }
                }
                // One DAO call per batch removes the rows; a batch with no successful blob deletes
                // makes no database call.
                if (!idsSuccessfullyDeletedFromBlobStorage.isEmpty()) {
                    keysDeleted +=  idsSuccessfullyDeletedFromBlobStorage.size();
                    LOGGER.debug(String.format("Deleting %d keys", idsSuccessfullyDeletedFromBlobStorage.size()));
                    m_repositoryDataDao.deleteListOfIds(idsSuccessfullyDeletedFromBlobStorage);
                }
                from = to;
            }
            // keysDeleted counts only the ids whose rows were passed to the DAO, so it is lower
            // than the requested count whenever a blob delete failed.
            LOGGER.debug(String.format("Deleted %d keys successfully out of requested %d",
                                       keysDeleted,
                                       m_idsToDelete.size()));
        }
    }
}
