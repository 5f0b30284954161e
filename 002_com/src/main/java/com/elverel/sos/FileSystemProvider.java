/*
 * Implements the provider hooks for created-at, download, upload, delete and the two listings on
 * top of plain file system paths. Every item path comes from getItemPath, which goes through
 * getRoot and so calls init() before m_root is read. Uploads copy into a unique staging path and
 * then move it into place. Deletes report the bytes they free. Both listings return everything in
 * a first page and an empty result for any later page.
 */
package com.elverel.sos;

import com.elverel.sos.interfaces.AbstractProviderV2;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.ListResultV2;
import com.elverel.sos.interfaces.PathVisitResult;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Keeps items on a local (or mounted) file system under "sos.provider.fileSystem.dir", as
 * &lt;root&gt;/&lt;type&gt;/&lt;bucket&gt;/&lt;bucket&gt;/&lt;id&gt;. Items are written to a
 * staging folder of the same file system first and moved into place, so a reader never sees a
 * half-written item.
 */
@Component
public class FileSystemProvider extends AbstractProviderV2 {
    /**
     * Passed to the superclass as this provider's name; Registry uses the same constant as the
     * default primary provider.
     */
    public static final String NAME = "fileSystem";
    /**
     * Sits inside each type folder next to the bucket folders. Bucket names are two hex
     * characters, so this name never clashes with one, and onList skips it.
     */
    static final String STAGING_FOLDER = ".staging";

    private final IAppConfig m_app;
    /**
     * Volatile, so a root set by onInit on one thread is seen by other threads calling getRoot.
     */
    private volatile Path m_root;

    @Autowired
    public FileSystemProvider(final IAppConfig app) {
        super(NAME);
        m_app = app;
    }

    @Override
    protected void onInit() {
        // For the provider named fileSystem the key is "sos.provider.fileSystem.dir". A missing or
        // blank value fails with IllegalStateException, so the provider cannot start without a
        // root.
        final String key = "sos.provider." + getName() + ".dir";
        final String dir = m_app.getProperty(key, String.class).orElse(null);
        Preconditions.checkState(dir != null && !dir.trim().isEmpty(), key + " is not set");
        m_root = Paths.get(dir);
        try {
            // createDirectories accepts a folder that already exists. A failure is rethrown
            // unchecked because onInit declares no checked exceptions.
            Files.createDirectories(m_root);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Path getRoot() {
        init();
        return m_root;
    }

    /** Where the item of the type and id is kept. */
    public Path getItemPath(final String type, final String id) {
        // For type "docs" the path is <root>/docs/<b1>/<b2>/<id>. An id that is empty, ".", "..",
        // or holds a slash, a backslash or a NUL is rejected by the transformer with
        // IllegalArgumentException.
        return getRoot().resolve(type).resolve(DefaultIdToPathTransformer.fileIdToPath(id));
    }

    /** A fresh place in the staging folder of the type, on the same file system as the items. */
    public Path newStagingPath(final String type, final String id) {
        // The path has no bucket folders; the caller must pass a unique name, which is why
        // onUpload appends a time suffix to the id.
        return getRoot().resolve(type).resolve(STAGING_FOLDER).resolve(id);
    }

    @Override
    public File resolveLocation(final String type, final String id) {
        final Path path = getItemPath(type, id);
        // Null rather than a path when nothing is on disk, so a caller can tell a missing item
        // from an existing one.
        return Files.exists(path) ? path.toFile() : null;
    }

    @Override
    protected Date onGetCreatedAt(final ISosSiteContext siteContext, final String type, final String id) {
        final Path path = getItemPath(type, id);
        try {
            // Reports the last-modified time of the file or folder. Any read failure, including a
            // missing item, yields null rather than an exception.
            return new Date(Files.readAttributes(path, BasicFileAttributes.class).lastModifiedTime().toMillis());
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected PathVisitResult onDownload(final ISosSiteContext siteContext, final String type, final String id, final File dest) {
        final Path path = getItemPath(type, id);
        // A missing item returns null. A failed copy is thrown unchecked instead.
        if (!Files.exists(path)) {
            return null;
        }
        try {
            return SosUtils.copyPath(path, dest.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    protected PathVisitResult onUpload(final ISosSiteContext siteContext, final String type, final String id, final File src) {
        final Path dest = getItemPath(type, id);
        // Stored items are never overwritten, so an existing destination fails before any copying
        // starts.
        if (Files.exists(dest)) {
            throw new ItemAlreadyExistsException(type, id);
        }
        // For id "abc" the staging path is <root>/<type>/.staging/abc.<nanoTime>, so two uploads
        // of the same id never write into the same place.
        final Path staging = newStagingPath(type, id + "." + System.nanoTime());
        try {
            final PathVisitResult result = SosUtils.copyPath(src.toPath(), staging);
            moveIntoPlace(staging, dest);
            // Reports the final item path rather than the staging path, with the counts taken from
            // the copy.
            return new PathVisitResult(dest, result.getNumFolders(), result.getNumFiles(), result.getNumBytes());
        } catch (IOException e) {
            // Removes whatever was staged, including after a failed move, so no leftover copy
            // stays in the staging folder.
            FileUtils.deleteQuietly(staging.toFile());
            throw new UncheckedIOException(e);
        }
    }

    /** Moves a staged file or folder to its place as an item. */
    public void moveIntoPlace(final Path staged, final Path dest) throws IOException {
        // The first item of a bucket finds no bucket folder yet, so the parent folders are created
        // on demand.
        Files.createDirectories(dest.getParent());
        try {
            // An atomic move lets readers see either no item or the whole item. If it fails and
            // the destination still does not exist, a plain move is tried. If the destination
            // appeared in the meantime, for example from a concurrent upload, the original error
            // is rethrown, and the plain move would fail on an existing target anyway.
            Files.move(staged, dest, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            if (Files.exists(dest)) {
                throw e;
            }
            Files.move(staged, dest);
        }
    }

    @Override
    protected long onDelete(final ISosSiteContext siteContext, final String type, final String id) {
        final File item = getItemPath(type, id).toFile();
        if (!item.exists()) {
            return 0;
        }
        // The size is measured before deleting, since nothing is left to measure afterwards. A
        // folder is summed with sizeOfDirectory and a file uses its length.
        final long size = item.isDirectory() ? FileUtils.sizeOfDirectory(item) : item.length();
        try {
            FileUtils.forceDelete(item);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return size;
    }

    @Override
    protected ListResult onListFilesInFolder(final ISosSiteContext siteContext, final String type, final String id,
                                             final ListResult paging) {
        // The first call returns every name, so any later page request gets an empty result.
        if (paging != null) {
            return new ListResult(null);    // one page holds everything
        }
        final Path folder = getItemPath(type, id);
        // A missing item, or a file item rather than a folder, yields an empty list rather than an
        // error.
        if (!Files.isDirectory(folder)) {
            return new ListResult(null);
        }
        final ListResultStream lrs = new DefaultPathResolver().listFilesInFolder(type, id, folder);
        // Walk errors are passed on in the result instead of being thrown.
        return new ListResult(lrs.getStream().collect(Collectors.toList()), lrs.getErrors());
    }

    /** Lists every item of the type in one page: the ids are the names under the bucket folders. */
    @Override
    protected ListResultV2 onList(final String type, final ListResultV2 lastResult) {
        // Follows the same one-page rule as onListFilesInFolder.
        if (lastResult != null) {
            return new ListResultV2(null);
        }
        final Path typeRoot = getRoot().resolve(type);
        if (!Files.isDirectory(typeRoot)) {
            return new ListResultV2(null);
        }
        final List<String> ids = new ArrayList<>();
        try (Stream<Path> buckets = Files.list(typeRoot)) {
            // Ids are the names found two bucket levels below the type folder, so
            // <type>/<b1>/<b2>/<id> yields <id>. Stray files at either bucket level are skipped.
            // This depth must match the two levels of DefaultIdToPathTransformer.fileIdToPath that
            // getItemPath uses.
            for (Path bucket : (Iterable<Path>) buckets::iterator) {
                if (STAGING_FOLDER.equals(bucket.getFileName().toString()) || !Files.isDirectory(bucket)) {
                    continue;
                }
                try (Stream<Path> subBuckets = Files.list(bucket)) {
                    for (Path subBucket : (Iterable<Path>) subBuckets::iterator) {
                        if (!Files.isDirectory(subBucket)) {
                            continue;
                        }
                        try (Stream<Path> items = Files.list(subBucket)) {
                            items.forEach(item -> ids.add(item.getFileName().toString()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Logs the error and rethrows; the ids gathered so far are discarded.
            getLogger().error("failed to list items of type {}", type, e);
            throw new UncheckedIOException(e);
        }
        return new ListResultV2(SosUtils.convertIDsToItemIdentifier(ids));
    }
}
