/*
 * Serves one type on top of a primary provider, optional secondary providers, a local cache, a
 * temporary root and the registry. Every read goes through local(), which uses the primary's own
 * location when it has one and otherwise a cached copy loaded through the primary's download.
 * Every write generates a new id from the type and uploads to the primary, whose failure
 * propagates. It then writes to each secondary only when the flag is set, logging failures instead
 * of throwing them. Deletes reach all secondaries regardless of that flag and evict the cache.
 * Injections hand the caller a working location and finish the write in their upload callback.
 * Virtual folders store each file as its own item and register the folder through the registry's
 * manager.
 */
package com.elverel.sos;

import com.elverel.sos.interfaces.AbstractProviderV2;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SiteIsolationHelper;
import com.elverel.sos.virtualfolders.FileRequestMetadata;
import com.elverel.sos.virtualfolders.FolderRequestMetadata;
import com.elverel.sos.virtualfolders.FolderResponseMetadata;
import com.elverel.sos.virtualfolders.IVirtualFolderManager;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The access to one type: reads come from the primary provider (through the local cache when it
 * keeps its items elsewhere), writes go to the primary and, when the type says so, to the
 * secondaries; the reconciler repairs secondaries that missed a write.
 */
class TypeAccess implements IAccess {
    private final Logger m_logger;
    private final Type m_type;
    private final AbstractProviderV2 m_primary;
    private final List<AbstractProviderV2> m_secondaries;
    /**
     * Affects only writes; delete always goes to every secondary.
     */
    private final boolean m_writeToSecondaries;
    /**
     * Used only when the primary cannot give a local location for an item.
     */
    private final ItemCache m_cache;
    /**
     * Parent of every temporary folder made by newTempDir; it is created on demand.
     */
    private final Path m_tempRoot;
    /**
     * Used only to reach the virtual folder manager.
     */
    private final IRegistry m_registry;

    TypeAccess(Type type, AbstractProviderV2 primary, List<AbstractProviderV2> secondaries, boolean writeToSecondaries,
               ItemCache cache, Path tempRoot, IRegistry registry) {
        // The logger name ends with the type name, so log output can be filtered per type.
        m_logger = LoggerFactory.getLogger(TypeAccess.class.getName() + "." + type.getName());
        m_type = type;
        m_primary = primary;
        m_secondaries = secondaries;
        m_writeToSecondaries = writeToSecondaries;
        m_cache = cache;
        m_tempRoot = tempRoot;
        m_registry = registry;
    }

    private String typeName() {
        return m_type.getName();
    }

    /**
     * Reads, deletes, injections and plain puts all run in the global site context. Only
     * importItemWithSiteContext carries the caller's context into a store.
     */
    private static ISosSiteContext global() {
        return SiteIsolationHelper.getGlobalSiteContext();
    }

    // ---- reads

    /** The local path of the item: where the primary keeps it, or the cached copy. */
    private File local(String id) {
        // A null or empty id is rejected before any provider or cache call.
        Preconditions.checkArgument(id != null && !id.isEmpty(), "id is blank");
        // When the primary has a direct location, the cache is not used at all. Otherwise the
        // cache is given a loader that downloads the item into the destination the cache chooses.
        File location = m_primary.resolveLocation(typeName(), id);
        if (location != null) {
            return location;
        }
        return m_cache.load(typeName(), id, dest -> m_primary.download(global(), typeName(), id, dest));
    }

    @Override
    public File getFile(String id) {
        File file = local(id);
        // An item is either a file or a folder, so getFile returns null for a folder id and
        // getFolder returns null for a file id.
        return file != null && file.isFile() ? file : null;
    }

    @Override
    public File getFolder(String id) {
        File folder = local(id);
        return folder != null && folder.isDirectory() ? folder : null;
    }

    @Override
    public byte[] getBytes(String id) {
        File file = getFile(id);
        if (file == null) {
            return null;
        }
        // Reads the whole item into memory; I/O errors are rethrown unchecked.
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String getString(String id) {
        byte[] bytes = getBytes(id);
        // Decodes as UTF-8, the same charset putString uses to encode.
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }

    @Override
    public File copyFile(String id) {
        // The copy is named by the id inside a new temporary folder that the caller then owns. If
        // the item is missing, that folder is deleted and null is returned.
        File dir = newTempDir();
        File dest = new File(dir, id);
        if (copyFile(id, dest)) {
            return dest;
        }
        FileUtils.deleteQuietly(dir);
        return null;
    }

    @Override
    public boolean copyFile(String id, File dest) {
        File file = getFile(id);
        if (file == null) {
            return false;
        }
        try {
            FileUtils.copyFile(file, dest);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }

    @Override
    public File copyFolder(String id) {
        File dir = newTempDir();
        // The folder's content is copied into the temporary folder itself, so the returned folder
        // is the copy.
        if (copyFolder(id, dir)) {
            return dir;
        }
        FileUtils.deleteQuietly(dir);
        return null;
    }

    @Override
    public boolean copyFolder(String id, File destDir) {
        File folder = getFolder(id);
        if (folder == null) {
            return false;
        }
        try {
            FileUtils.copyDirectory(folder, destDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }

    @Override
    public List<String> copyFilesFromFolder(String id, List<String> fileNames, File destDir) {
        File folder = getFolder(id);
        if (folder == null) {
            return Collections.emptyList();
        }
        List<String> copied = new ArrayList<>();
        try {
            Files.createDirectories(destDir.toPath());
            for (String name : fileNames) {
                File src = new File(folder, name);
                // The parent check skips any name with path parts. With fileNames [a.txt,
                // sub/b.txt, ../x], only a.txt is copied and returned. Names that match no regular
                // file are also skipped without error, and the result keeps the order of
                // fileNames, repeats included.
                if (src.isFile() && src.getParentFile().equals(folder)) {
                    FileUtils.copyFile(src, new File(destDir, name));
                    copied.add(name);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return copied;
    }

    @Override
    public CloneResult cloneFolder(String id, List<String> fileNames) {
        // The source is checked first, so a missing folder fails before an injection id is
        // generated.
        Preconditions.checkArgument(getFolder(id) != null, "folder " + typeName() + "/" + id + " does not exist");
        Injection injection = injectFolder();
        List<String> copied = copyFilesFromFolder(id, fileNames, injection.getLocations().getWorkingDest());
        // Distinct names are compared, so repeats in fileNames do not fail the check. With [a, a,
        // b] and b missing, copied is [a, a]: one distinct name against two, so an
        // IllegalStateException is thrown before anything is uploaded.
        Preconditions.checkState(new java.util.HashSet<>(copied).size() == new java.util.HashSet<>(fileNames).size(),
            "some files to clone are missing from " + typeName() + "/" + id);
        return new CloneResult(injection.upload(), injection.getLocations().getDest());
    }

    @Override
    public List<String> listFilesInFolder(String id) {
        File folder = getFolder(id);
        if (folder == null) {
            return null;
        }
        // Returns null for a missing folder, but an empty list for a folder that holds no files.
        ListResultStream lrs = new DefaultPathResolver().listFilesInFolder(typeName(), id, folder.toPath());
        return lrs.getStream().collect(Collectors.toList());
    }

    @Override
    public boolean operateOnFile(String id, Consumer<File> operation) {
        // Passes a file or a folder without checking which. The File may be the primary's own
        // location, so any change made by operation applies to the stored item itself.
        File item = local(id);
        if (item == null) {
            return false;
        }
        operation.accept(item);
        return true;
    }

    @Override
    public String resolveFileLocation(String id) {
        // Never downloads and never uses the cache, so the result is null whenever the primary has
        // no direct location.
        File location = m_primary.resolveLocation(typeName(), id);
        return location != null && location.isFile() ? location.getAbsolutePath() : null;
    }

    @Override
    public String resolveFolderLocation(String id) {
        File location = m_primary.resolveLocation(typeName(), id);
        return location != null && location.isDirectory() ? location.getAbsolutePath() : null;
    }

    // ---- writes

    private String store(ISosSiteContext siteContext, File item) {
        // Each call generates a new id, so storing the same file twice gives two items. If the
        // primary upload fails, no secondary is written.
        Preconditions.checkArgument(item != null && item.exists(), "item to store does not exist");
        String id = m_type.generateId();
        m_primary.upload(siteContext, typeName(), id, item);
        writeToSecondaries(siteContext, id, item);
        return id;
    }

    private void writeToSecondaries(ISosSiteContext siteContext, String id, File item) {
        if (!m_writeToSecondaries) {
            return;
        }
        // Each secondary is tried on its own. A RuntimeException is logged and not rethrown, so
        // the write counts as done once the primary holds the item.
        for (AbstractProviderV2 secondary : m_secondaries) {
            try {
                secondary.upload(siteContext, typeName(), id, item);
            } catch (RuntimeException e) {
                // the reconciler copies the item later
                m_logger.warn("failed to write {}/{} to {}", typeName(), id, secondary, e);
            }
        }
    }

    @Override
    public String putFile(File file) {
        // Only regular files are accepted here; folders are stored through
        // importItemWithSiteContext or injectFolder.
        Preconditions.checkArgument(file != null && file.isFile(), "file is not a file");
        return store(global(), file);
    }

    @Override
    public String putBytes(byte[] bytes) {
        Preconditions.checkArgument(bytes != null, "bytes is null");
        // The bytes go to a temporary file named "item", which is stored under a new id. The
        // temporary folder is deleted in the finally block whether or not the store succeeds.
        File dir = newTempDir();
        try {
            File file = new File(dir, "item");
            Files.write(file.toPath(), bytes);
            return putFile(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            FileUtils.deleteQuietly(dir);
        }
    }

    @Override
    public String putString(String value) {
        Preconditions.checkArgument(value != null, "value is null");
        return putBytes(value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean delete(String id) {
        Preconditions.checkArgument(id != null && !id.isEmpty(), "id is blank");
        // Existence is checked before deleting, so the result tells whether the primary held the
        // item. The delete is still sent when it did not.
        boolean held = m_primary.exists(global(), typeName(), id);
        m_primary.delete(global(), typeName(), id);
        for (AbstractProviderV2 secondary : m_secondaries) {
            try {
                secondary.delete(global(), typeName(), id);
            } catch (RuntimeException e) {
                // the reaper removes the copy later
                m_logger.warn("failed to delete {}/{} from {}", typeName(), id, secondary, e);
            }
        }
        // Eviction keeps later reads from serving a cached copy of the deleted item.
        m_cache.evict(typeName(), id);
        return held;
    }

    @Override
    public Injection injectFile() {
        return inject(false);
    }

    @Override
    public Injection injectFolder() {
        return inject(true);
    }

    /**
     * A provider on the local file system gets the item written in its staging folder and moved
     * into place; any other gets it written in a temporary folder and uploaded.
     */
    private Injection inject(boolean folder) {
        // The id is chosen before anything is written, so the caller knows it from the Injection.
        String id = m_type.generateId();
        File workingDest;
        File dest;
        // A local-file-system primary gets a staging path and the final item path. Any other
        // primary gets a folder named by the id in a new temporary folder, and dest is the cache
        // location for the id.
        if (m_primary instanceof FileSystemProvider) {
            FileSystemProvider fsp = (FileSystemProvider) m_primary;
            workingDest = fsp.newStagingPath(typeName(), id).toFile();
            dest = fsp.getItemPath(typeName(), id).toFile();
        } else {
            workingDest = new File(newTempDir(), id);
            dest = m_cache.getLocation(typeName(), id);
        }
        try {
            // For a folder the working folder itself is created; for a file only its parent is
            // created, and the caller creates the file.
            Files.createDirectories(folder ? workingDest.toPath() : workingDest.getParentFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Upload callback. A local-file-system primary moves the working copy into place, and
        // secondaries are written from that final location. Otherwise the working copy is uploaded
        // to the primary and secondaries, and then its temporary parent folder is deleted.
        return new Injection(id, new Injection.Locations(workingDest, dest), (itemId, working) -> {
            // Finishing an injection without writing anything fails with an IllegalStateException.
            Preconditions.checkState(working.exists(), "nothing was written for " + typeName() + "/" + itemId);
            try {
                if (m_primary instanceof FileSystemProvider) {
                    ((FileSystemProvider) m_primary).moveIntoPlace(working.toPath(), dest.toPath());
                    writeToSecondaries(global(), itemId, dest);
                } else {
                    m_primary.upload(global(), typeName(), itemId, working);
                    writeToSecondaries(global(), itemId, working);
                    FileUtils.deleteQuietly(working.getParentFile());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    // ---- virtual folders

    private IVirtualFolderManager virtualFolders() {
        // Fails with an IllegalStateException when the registry gives no manager.
        IVirtualFolderManager manager = m_registry.getVirtualFolderManager();
        Preconditions.checkState(manager != null, "no virtual folder manager is available");
        return manager;
    }

    @Override
    public String putVirtualFolder(int siteId, File folder) {
        // The public form records no site LUID.
        return putVirtualFolder(siteId, null, folder);
    }

    private String putVirtualFolder(int siteId, String siteLuid, File folder) {
        Preconditions.checkArgument(folder != null && folder.isDirectory(), "folder is not a folder");
        List<FileRequestMetadata> files = new ArrayList<>();
        Path root = folder.toPath();
        // Each regular file is stored as its own item with its own new id, and its path relative
        // to the folder is kept with forward slashes: on Windows, a\b.txt becomes a/b.txt. Empty
        // subfolders are not recorded.
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                String relativePath = root.relativize(file).toString().replace('\\', '/');
                files.add(new FileRequestMetadata(putFile(file.toFile()), relativePath));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The folder record gets a further id of its own, separate from its files' ids.
        String id = m_type.generateId();
        virtualFolders().createVirtualFolder(typeName(), new FolderRequestMetadata(id, siteId, siteLuid, files));
        return id;
    }

    @Override
    public File copyVirtualFolder(int siteId, String id) {
        // Returns null when the manager finds no folder with this id for this site.
        FolderResponseMetadata folder = virtualFolders().getVirtualFolder(typeName(), id, siteId);
        if (folder == null) {
            return null;
        }
        File dir = newTempDir();
        try {
            for (FileRequestMetadata file : folder.getFiles()) {
                File dest = new File(dir, file.getRelativePath());
                // Rejects any relative path that resolves outside the temporary folder after
                // normalizing, such as ../x.
                Preconditions.checkState(dest.toPath().normalize().startsWith(dir.toPath()),
                    "bad path " + file.getRelativePath() + " in virtual folder " + id);
                // A missing file item fails the whole copy instead of leaving a gap in the folder.
                if (!copyFile(file.getId(), dest)) {
                    throw new IllegalStateException("file " + file.getId() + " of virtual folder " + typeName() + "/" + id + " is missing");
                }
            }
        } catch (RuntimeException e) {
            // On any failure the partial copy is deleted, so the caller gets either the whole
            // folder or an exception.
            FileUtils.deleteQuietly(dir);
            throw e;
        }
        return dir;
    }

    // ---- site export and import

    @Override
    public File exportItemWithSiteContext(ISosSiteContext siteContext, String id, ItemType itemType) {
        Preconditions.checkArgument(itemType != null, "itemType is null");
        // FILE and FOLDER ignore siteContext and read globally. VIRTUAL_FOLDER needs a site id
        // because virtual folders are looked up per site.
        switch (itemType) {
            case FILE:
                return copyFile(id);
            case FOLDER:
                return copyFolder(id);
            case VIRTUAL_FOLDER:
                Preconditions.checkArgument(siteContext != null && siteContext.getSiteId().isPresent(), "no site id");
                return copyVirtualFolder(siteContext.getSiteId().get(), id);
            default:
                throw new IllegalArgumentException(itemType.toString());
        }
    }

    @Override
    public String importItemWithSiteContext(ISosSiteContext siteContext, File item, ItemType itemType) {
        Preconditions.checkArgument(itemType != null, "itemType is null");
        // A null context falls back to the global one. FILE and FOLDER check that the item is of
        // that kind, then store it in the given context. VIRTUAL_FOLDER passes the site LUID, or
        // null when there is none.
        ISosSiteContext context = siteContext != null ? siteContext : global();
        switch (itemType) {
            case FILE:
                Preconditions.checkArgument(item != null && item.isFile(), "item is not a file");
                return store(context, item);
            case FOLDER:
                Preconditions.checkArgument(item != null && item.isDirectory(), "item is not a folder");
                return store(context, item);
            case VIRTUAL_FOLDER:
                Preconditions.checkArgument(context.getSiteId().isPresent(), "no site id");
                return putVirtualFolder(context.getSiteId().get(), context.getSiteLuid().orElse(null), item);
            default:
                throw new IllegalArgumentException(itemType.toString());
        }
    }

    private File newTempDir() {
        try {
            // The root is created when missing. Each call returns a distinct folder with the
            // prefix sos-<type>-, and the caller must delete it.
            Files.createDirectories(m_tempRoot);
            return Files.createTempDirectory(m_tempRoot, "sos-" + typeName() + "-").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
