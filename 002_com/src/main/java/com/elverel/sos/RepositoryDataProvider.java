/*
 * Stores items as a repository row plus a payload saved by subclass code, keyed by type and
 * tracking id. Upload decides whether the source is a file or a folder, zips folders into a
 * temporary archive, persists a RepositoryData row recording that kind, then calls uploadData.
 * Download reads the kind back, calls downloadData and unzips folders into the destination. Delete
 * calls deleteData before removing the row. onList pages through ids using a cursor kept in
 * CustomListResult. onInit must run before onList, since it sets the page size.
 */
package com.elverel.sos;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.vallalor.core.config.IAppConfig;
import com.elverel.model.repository.RepositoryData;
import com.elverel.model.repository.RepositoryDataId;
import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.sos.interfaces.AbstractProviderV2;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.ListResultV2;
import com.elverel.sos.interfaces.PathVisitResult;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public abstract class RepositoryDataProvider extends AbstractProviderV2 {
    /**
     * Stored in the entry as its name string, and read back by getKind.
     */
    public enum Kind { FILE, FOLDER }

    /**
     * Page result that carries the cursor for the next onList call: the id of the last row on this
     * page, or -1 when no further page exists.
     */
    private static class CustomListResult extends ListResultV2 {
        private final Long m_nextStart;

        CustomListResult(final List<SosItemIdentifier> items, final Long nextStart) {
            super(items);
            m_nextStart = nextStart;
        }
    }

    /**
     * Rethrows an unknown stored kind with a message that names the bad value.
     */
    private Kind getKind(final RepositoryData entry) {
        try {
            return Kind.valueOf(entry.getKind());
        } catch (final IllegalArgumentException iae) {
            throw new IllegalArgumentException("kind is an unknown value '" + entry.getKind() + "'");
        }
    }

    /**
     * Opens a zip file system at dest through a jar: URI, with create=true so the archive is made,
     * and copies the src tree under its root. The try-with-resources close is what writes the
     * archive, so it is complete once this method returns.
     */
    private PathVisitResult pack(final Path src, final Path dest) throws IOException {
        final URI destUri = URI.create("jar:" + dest.toUri().toString());
        try (final FileSystem fs = FileSystems.newFileSystem(destUri, Collections.singletonMap("create", "true"))) {
            final Path fsRoot = fs.getPath("/");
            return SosUtils.copyPath(src, fsRoot);
        }
    }

    /**
     * Uses create=false, so src must already be an existing archive; its whole content is copied
     * into dest.
     */
    private PathVisitResult unpack(final Path src, final Path dest) throws IOException {
        final URI srcUri = URI.create("jar:" + src.toUri().toString());
        try (final FileSystem fs = FileSystems.newFileSystem(srcUri, Collections.singletonMap("create", "false"))) {
            final Path fsRoot = fs.getPath("/");
            return SosUtils.copyPath(fsRoot, dest);
        }
    }

    @SuppressWarnings("unused")
    protected List<RepositoryDataId> findByType(final String type, final Long start, final int count) {
        return null;
    }

    protected abstract void downloadData(RepositoryData rdi, File file) throws Exception;

    @SuppressWarnings("unused")
    protected RepositoryData findByTypeAndTrackingId(final String type, final String trackingId) {
        return null;
    }

    protected abstract void uploadData(RepositoryData rdi, File file) throws Exception;

    protected abstract long deleteData(RepositoryData rdi) throws Exception;

    protected final IRepositoryDataDao m_dao;
    protected final IAppConfig m_app;
    /**
     * Rows per onList page, set by onInit from configuration.
     */
    private int m_pageSize;

    protected RepositoryDataProvider(final String id, final IAppConfig app, final IRepositoryDataDao dao) {
        super(id);
        m_app = app;
        m_dao = dao;
    }

    @Override
    protected void onInit() {
        // For example, a provider named "x" reads sos.provider.x.pageSize.
        final String paramPageSize = "sos.provider." + getName() + ".pageSize";
        m_pageSize = m_app.getInt(paramPageSize);
        // Rejects zero or negative sizes, which the paging in onList could not use.
        Preconditions.checkArgument(m_pageSize > 0, paramPageSize + " <= 0");
    }

    @Override
    @Transactional(
            propagation = Propagation.REQUIRED,
            rollbackFor = Exception.class,
            readOnly = true)
    protected Date onGetCreatedAt(final ISosSiteContext siteContext, final String type, final String trackingId) {
        // Returns null when no entry matches the type and tracking id.
        final RepositoryData entry = findByTypeAndTrackingId(type, trackingId);
        if (entry == null) {
            return null;
        }
        return entry.getCreatedAt();
    }

    @SuppressWarnings("unchecked")
    @Override
    @Transactional(
            propagation = Propagation.REQUIRED,
            rollbackFor = Exception.class,
            readOnly = true)
    protected PathVisitResult onDownload(
            final ISosSiteContext siteContext,
            final String type,
            final String trackingId,
            final File dest) {
        // Returns null when the item does not exist, before any file is created.
        final RepositoryData entry = findByTypeAndTrackingId(type, trackingId);
        if (entry == null) {
            return null;
        }
        final Kind kind = getKind(entry);
        Path tmp = null;
        try {
            if (kind == Kind.FILE) {
                // A FILE payload is written straight into dest; createFile throws if dest already
                // exists.
                tmp = dest.toPath();
                Files.createDirectories(tmp.getParent());
                Files.createFile(tmp);
            } else {
                // A FOLDER payload is first downloaded as a zip inside a fresh temp directory.
                tmp = Files.createTempDirectory(null).resolve("temp.zip");
            }
            // The entry is refreshed through the DAO before the subclass reads it.
            m_dao.refresh(entry);
            downloadData(entry, tmp.toFile());
            if (kind == Kind.FOLDER) {
                return unpack(tmp, dest.toPath());
            } else {
                // Built from dest and its length after the download has filled it.
                return new PathVisitResult(dest.toPath(), 0, 1, dest.length());
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped as unchecked, so the transaction with rollbackFor
            // Exception also sees them.
            throw Throwables.propagate(e);
        } finally {
            // Only the FOLDER branch made a temp directory; for FILE, tmp is dest itself and must
            // not be deleted.
            if( kind == Kind.FOLDER && tmp != null ) {
                FileUtils.deleteQuietly(tmp.getParent().toFile());
            }
        }
    }

    @Override
    @Transactional(
            propagation = Propagation.REQUIRED,
            rollbackFor = Exception.class)
    protected PathVisitResult onUpload(
            final ISosSiteContext siteContext,
            final String type,
            final String trackingId,
            final File src) {
        RepositoryData entry = findByTypeAndTrackingId(type, trackingId);
        // An existing entry for the same type and tracking id is a duplicate and is refused.
        if (entry != null) {
            throw new ItemAlreadyExistsException(type, trackingId);
        }
        // Anything that is not a regular file, including a directory, is treated as FOLDER.
        final Kind kind = src.isFile() ? Kind.FILE : Kind.FOLDER;
        entry = new RepositoryData(type, trackingId, kind.toString());
        Path tmp = null;
        try {
            final PathVisitResult result;
            if (kind == Kind.FILE) {
                tmp = src.toPath();
                result = new PathVisitResult(src.toPath(), 0, 1, src.length());
            } else {
                tmp = Files.createTempDirectory(null).resolve("temp.zip");
                // The folder is zipped before the row is persisted, so a packing failure leaves no
                // row behind.
                result = pack(src.toPath(), tmp);
            }
            // The row is persisted before uploadData runs; if the upload throws, the propagated
            // exception makes the transaction roll the row back.
            m_dao.persist(entry);
            uploadData(entry, tmp.toFile());
            return result;
        } catch (Exception e) {
            throw Throwables.propagate(e);
        } finally {
            // Removes the temp directory holding the zip, whatever the outcome; a FILE source is
            // left untouched.
            if ( kind == Kind.FOLDER && tmp != null) {
                FileUtils.deleteQuietly(tmp.getParent().toFile());
            }
        }
    }

    @Override
    @Transactional(
            propagation = Propagation.REQUIRED,
            rollbackFor = Exception.class)
    protected long onDelete(final ISosSiteContext siteContext, final String type, final String trackingId) {
        final RepositoryData entry = findByTypeAndTrackingId(type, trackingId);
        if (entry == null) {
            // A missing item counts as zero deleted bytes.
            return 0;
        }
        try {
            // The payload is deleted first; if this throws, the row is not removed and the
            // transaction rolls back.
            final long deletedFileSize = deleteData(entry);
            m_dao.deleteListOfIds(Collections.singletonList(entry.getId()));
            return deletedFileSize;
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }
    @Override
    protected ListResult onListFilesInFolder(final ISosSiteContext siteContext, final String type, final String trackingId,
                                             ListResult paging) {
        if( paging != null ) {
            // The whole folder is listed in one result, so any follow-up call gets an empty
            // result.
            return new ListResult(null);    // this provider does not support paging, so paging != null means we're done
        }
        Path tempDst;
        try {
            tempDst = Files.createTempDirectory(null);
        } catch (IOException e1) {
            getLogger().error("Failed to create temp directory", e1);
            return new ListResult(null);
        }
        // Downloads the item into the temp directory; on failure the directory is removed and an
        // empty result is returned.
        if (download(siteContext, type, trackingId, tempDst.toFile())) {
            getLogger().info("download listFilesInFolder for type: {} id: {} completed at {}", type, trackingId, tempDst.toString());
        } else {
            getLogger().warn("listFilesInFolder for type: {} id: {} returned nothing", type, trackingId);
            FileUtils.deleteQuietly(tempDst.toFile());
            return new ListResult(null);
        }
        // download successfully, now list files
        List<String> list = null;
        IPathResolver pathResolver = new DefaultPathResolver();
        ListResultStream lrs = pathResolver.listFilesInFolder(type, trackingId, tempDst);
        if (!lrs.isEmpty()) {
            // Collecting inside this four-thread pool makes any parallel stages of the stream run
            // on its workers rather than the common pool.
            final ForkJoinPool pool = new ForkJoinPool(4);
            try {
                list = pool.submit(() -> lrs.getStream().collect(Collectors.toList())).get();
                return new ListResult(list, lrs.getErrors());
            } catch (ExecutionException e) {
                throw Throwables.propagate(e);
            } catch (InterruptedException e ) {
                // Restores the interrupt flag, then falls through to the empty result after the
                // finally block cleans up.
                Thread.currentThread().interrupt();
            } finally {
                // Shuts down the pool, waits up to 1000 seconds and forces shutdown on timeout or
                // interrupt, then deletes the temp directory before the list is returned.
                pool.shutdown();
                try {
                    if( !pool.awaitTermination(1000, TimeUnit.SECONDS) ) {
                        getLogger().error("Timed out in respository.listFiles, terminating......");
                        pool.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    getLogger().error("Interruptted in respository.listFiles, terminating......", e);
                    pool.shutdownNow();
                }
                FileUtils.deleteQuietly(tempDst.toFile());
            }
        }
        // Reached when the resolver found nothing, or after an interrupt; deleting an already
        // removed directory again does no harm.
        FileUtils.deleteQuietly(tempDst.toFile());
        getLogger().warn("listFilesInFolder for type: {} id: {} returned nothing", type, trackingId);
        return new ListResult(null);
    }


    @Override
    @Transactional(
            propagation = Propagation.REQUIRED,
            rollbackFor = Exception.class,
            readOnly = true)
    protected ListResultV2 onList(final String type, final ListResultV2 lastResult) {
        // Only null, meaning the first page, or a result made by this provider can carry the
        // cursor.
        Preconditions.checkArgument(lastResult == null || lastResult instanceof CustomListResult,
                "lastResult is not from this provider");
        final CustomListResult clr = lastResult != null ? (CustomListResult) lastResult : null;
        // A -1 cursor means the previous page was the last, so an empty page with -1 is returned
        // and repeated calls stay at the end.
        if ((clr != null) && (clr.m_nextStart == -1)) {
            return new CustomListResult(null, -1L);
        }
        // The first page starts from 0.
        final Long start = (clr != null) ? clr.m_nextStart : 0;
        try {
            final List<RepositoryDataId> ids = findByType(type, start, m_pageSize);
            final List<String> trackingIds = ids.stream()
                    .map(RepositoryDataId::getTrackingId)
                    .collect(Collectors.toList());
            // With a page size of 3 and ids 10, 11, 12 returned, nextStart is 12 and the next call
            // asks for rows after that cursor. Two ids, or none, give -1. A full final page is
            // followed by one empty page that ends the paging.
            final Long nextStart = (ids.size() != m_pageSize) ? -1L : ids.get(ids.size() - 1).getId();
            return new CustomListResult(
                    SosUtils.convertIDsToItemIdentifier(trackingIds),
                    nextStart);
        } catch (Exception e) {
            // Logs the type and the cursor that failed, then rethrows as unchecked.
            getLogger().error("failed to get list of items, type:{}, start:{}", type, start, e);
            throw Throwables.propagate(e);
        }
    }
}
