/*
 * Stores, reads and deletes binary content by pairing a metadata row kept through the DAO with
 * bytes held in an ordered list of storages. Every insert turns its input into a stream for
 * insertInternal, which persists the row and then writes to the first storage. Reads find the row
 * and try the storages in order. Deletions clear every storage and then the rows, with single and
 * list deletes running on a one-thread executor and orphan cleanup running on the caller's thread.
 */
package com.elverel.model.repository.service.impl;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.repository.RepositoryData;
import com.elverel.model.repository.RepositoryDataId;
import com.elverel.model.repository.RepositoryException;
import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.PreDestroy;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service to store, retrieve and delete binary data from an input stream.
 */
public class RepositoryServiceImpl implements IRepositoryService {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(RepositoryServiceImpl.class);

    private static final String ORPHAN_EXPIRATION_IN_MINUTES_CONFIG = "repository.orphan_expiration_in_minutes";
    private static final String ORPHAN_BATCH_SIZE_CONFIG = "repository.orphan_batch_size";

    private final IRepositoryDataDao m_repositoryDataDao;
    /**
     * Order matters: index 0 receives all new content, reads try the storages in list order, and
     * deletes hit every one.
     */
    private final List<IRepositoryStorage> m_storages;

    private final int m_orphanExpirationInMinutes;
    private final int m_orphanBatchSize;

    /**
     * A single worker thread, so queued deletions run one at a time in submission order, off the
     * caller's thread.
     */
    private final ExecutorService m_executor = Executors.newFixedThreadPool(1);

    public RepositoryServiceImpl(IAppConfig app, IRepositoryDataDao repositoryDataDao, List<IRepositoryStorage> storages)
    {
        Preconditions.checkArgument(app != null, "app is null");
        Preconditions.checkArgument(repositoryDataDao != null, "repositoryDataDao is null");
        Preconditions.checkArgument(storages != null && !storages.isEmpty(), "storages is null or empty");

        m_repositoryDataDao = repositoryDataDao;
        m_storages = storages;

        m_orphanExpirationInMinutes = app.getInt(ORPHAN_EXPIRATION_IN_MINUTES_CONFIG);
        m_orphanBatchSize = app.getInt(ORPHAN_BATCH_SIZE_CONFIG);
    }

    @PreDestroy
    public void shutdown() {
        // Already queued deletions still run, but later submissions from deleteList are rejected.
        m_executor.shutdown();
    }

    /**
     * rollbackFor = Exception.class makes the checked RepositoryException thrown below roll back
     * the metadata row as well, since Spring by default rolls back only on unchecked exceptions.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public long insert(InputStream input, String name) throws RepositoryException {
        Preconditions.checkArgument(input != null, "data is null");
        S_LOGGER.debug("persisting stream into {}", name);

        try {
            return insertInternal(name, input);
        } catch (Exception e) {
            final String msg = String.format("Failed to insert stream for \"%s\" in repository", name);
            S_LOGGER.error(msg, e);
            throw new RepositoryException(msg, e);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public long insertString(String data, String name) throws RepositoryException {
        Preconditions.checkArgument(data != null, "data is null");
        S_LOGGER.debug("persisting string into {}", name);

        InputStream in = null;
        try {
            // Encoded as UTF-8 whatever the platform default is, so "é" is stored as two bytes.
            byte [] buffer = data.getBytes(Charset.forName("UTF-8"));
            in = new ByteArrayInputStream(buffer);
            return insertInternal(name, in);
        } catch (Exception e) {
            final String msg = String.format("Failed to insert string for \"%s\" in repository", name);
            S_LOGGER.error(msg, e);
            throw new RepositoryException(msg, e);
        } finally {
            // The stream is created inside try and may still be null here; closeQuietly accepts
            // null and ignores close errors.
            IOUtils.closeQuietly(in);
        }
    }

    @Instrumented("service.repository.insertFile")
    @Override
    @Transactional(rollbackFor = Exception.class)
    public long insertFile(String filePath, String name) throws RepositoryException {
        Preconditions.checkArgument(filePath != null && !filePath.isEmpty(), "filePath is empty or null");
        S_LOGGER.debug("persisting file {} into {}", filePath, name);

        // try-with-resources closes the file even when insertInternal fails; a missing file
        // surfaces as FileNotFoundException and is wrapped like any other failure.
        try (InputStream in = new FileInputStream(filePath)) {
            return insertInternal(name, in);
        } catch (Exception e) {
            final String msg = String.format("Failed to insert file %s for \"%s\" in repository", filePath, name);
            S_LOGGER.error(msg, e);
            throw new RepositoryException(msg, e);
        }
    }

    @Override
    public Future<?> delete(Long dataId) {
        // A null id still makes a one-element list, so a task is submitted and deleteInternal
        // skips the id.
        return deleteList(Collections.singletonList(dataId));
    }

    @Override
    public Future<?> deleteList(List<Long> itemsToDelete) {
        // Returns null rather than a Future for a null or empty list, so callers must check before
        // waiting on it.
        if (itemsToDelete == null || itemsToDelete.isEmpty())
            return null;

        S_LOGGER.debug("deleting {}", itemsToDelete);
        // Exceptions thrown inside the task are kept in the returned Future and do not reach the
        // caller.
        return m_executor.submit(() -> deleteInternal(itemsToDelete));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public byte[] get(long dataId) throws RepositoryException {
        S_LOGGER.debug("retrieving {}", dataId);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            getInternal(dataId, out);
            return out.toByteArray();
        } catch (Exception e) {
            final String msg = String.format("Failed to retrieve %d from repository", dataId);
            S_LOGGER.error(msg, e);
            throw new RepositoryException(msg, e);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void getFile(String filePath, long dataId) throws RepositoryException {
        Preconditions.checkArgument(filePath != null && !filePath.isEmpty(), "filePath is empty or null");
        S_LOGGER.debug("retrieving {} into file {}", dataId, filePath);

        // The file is created or truncated before the id is looked up, so a failed retrieval can
        // leave it empty or partly written.
        try (OutputStream out = new FileOutputStream(new File(filePath))) {
            getInternal(dataId, out);
        } catch (Exception e) {
            final String msg = String.format("Failed to retrieve %d from repository into file %s", dataId, filePath);
            S_LOGGER.error(msg, e);
            throw new RepositoryException(msg, e);
        }
    }

    @Override
    public void deleteOrphanedRecords() {
        // The date is only logged, while the DAO receives the minute count; 60L keeps the product
        // in long arithmetic, so 60 minutes gives 3,600,000 ms before now.
        final Date expiration = new Date(new Date().getTime() - m_orphanExpirationInMinutes * 60L * 1000);
        S_LOGGER.debug("deleting orphans older than {}", expiration);

        // Runs synchronously on the caller's thread, not on the executor.
        final List<Long> ids = this.getOrphanedRecords();
        if (ids == null || ids.isEmpty()) {
            S_LOGGER.debug("nothing to clean up");
            return;
        }

        S_LOGGER.info("deleting {} orphans in batches of {}", ids.size(), m_orphanBatchSize);

        int startIndex = 0;
        // Walks the ids in half-open slices of views over the list: 250 ids with batch size 100
        // give [0,100), [100,200) and [200,250).
        while (startIndex < ids.size()) {
            int endIndex = Math.min(startIndex + m_orphanBatchSize, ids.size());
            List<Long> batch = ids.subList(startIndex, endIndex);

            S_LOGGER.info("deleting {} orphans from {} to {}", batch.size(), startIndex, endIndex);
            startIndex = endIndex;
            // Each batch clears storage content and then its rows before the next batch begins.
            this.deleteInternal(batch);
        }
    }

    @Transactional
    private List<Long> getOrphanedRecords() {
        return m_repositoryDataDao.getOrphanedRecords(m_orphanExpirationInMinutes);
    }

    //------------------------- Helpers------------------------------

    private long insertInternal(String name, InputStream in)
    {
        if (name == null)
            name = "";

        // The row is persisted first so that it carries the composite id used for the storage
        // write; a null name has already become an empty string.
        final RepositoryData entry = new RepositoryData(name, null);
        m_repositoryDataDao.persist(entry);

        // Always use the first storage for new persistence operations
        m_storages.get(0).insert(entry.getCompositeId(), in);

        return entry.getId();
    }

    private void getInternal(long dataId, OutputStream out)
    {
        // A missing row raises a runtime exception, which get and getFile wrap into
        // RepositoryException.
        final RepositoryData entry = m_repositoryDataDao.findById(dataId);
        if (entry == null) {
            throw new TableauRuntimeException(
                     String.format("%d does not exist", dataId),
                     new ServerStatusInfo(
                         new TableauErrorCode(1602062860),
                         TableauErrorSource.NeedsClassification,
                         TableauStatusCode.UNKNOWN));
        }

        // The first storage whose get returns true wins and a false return moves on to the next,
        // so content held only in later storages stays readable.
        for (IRepositoryStorage storage : m_storages) {
            RepositoryDataId compositeId = entry.getCompositeId();
            if (storage.get(compositeId, out)) {
                S_LOGGER.debug("retrieved {} from {}", compositeId, storage.getClass().getSimpleName());
                return;
            }
        }

        throw new TableauRuntimeException(
            String.format("unable to retrieve %d; no storage was able to", dataId),
            new ServerStatusInfo(
                new TableauErrorCode(-548755658),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
    }

    private void deleteInternal(List<Long> itemsToDelete)
    {
        S_LOGGER.debug("deleting a list of {} items", itemsToDelete.size());
        for (Long id : itemsToDelete) {
            // Null ids and ids without a row are skipped here, yet the full list, including them,
            // still goes to deleteListOfIds.
            if (id == null)
                continue;

            final RepositoryData entry = m_repositoryDataDao.findById(id);
            if (entry == null)
                continue;
            final RepositoryDataId compositeId = entry.getCompositeId();

            // Content may sit in any storage, so each is asked to delete it; a failure is logged
            // and does not stop the other storages or later ids.
            for (IRepositoryStorage storage : m_storages) {
                try {
                    storage.delete(compositeId);
                } catch (Exception e) {
                    S_LOGGER.warn("failed to delete {} from {}",
                            compositeId, storage.getClass().getSimpleName());
                    S_LOGGER.debug("exception", e);
                }
            }
        }

        // Rows are removed in one call after all storage deletes; an exception here ends the task,
        // kept in the Future for async deletes and thrown to the caller during orphan cleanup.
        m_repositoryDataDao.deleteListOfIds(itemsToDelete);
    }
}
