/*
 * Provides file and object-storage helpers for geocoding databases. Local file operations convert
 * checked IOException into UncheckedIOException through wrapIOException, so callers need no throws
 * clauses. Each storage method looks up an IAccess from the registry by storage type and delegates
 * to it. Uploads either inject a copied file into a folder under the fixed global_geocoding type,
 * or put a single file. Downloads either copy a folder and pick out one database file, or copy a
 * single file.
 */
package com.elverel.resource.maps;

import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.sos.Injection;
import com.elverel.utils.file.FileUtil;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GeocodingStorageUtil
{
    private final IRegistry m_registry;
    /**
     * Lets lambdas that throw IOException be passed to wrapIOException, which
     * java.util.function.Supplier would not allow.
     */
    private interface ISupplierWithIOException<T>
    {
        T get() throws IOException;
    }

    @Autowired
    public GeocodingStorageUtil(IRegistry registry)
    {
        this.m_registry = registry;
    }

    public void copyAsStream(Path src, Path dest)
    {
        // The lambda returns null only because the supplier interface must yield a value.
        wrapIOException(() ->
        {
            try (InputStream inputStream = Files.newInputStream(src))
            {
                Files.copy(inputStream,
                           dest,
                           StandardCopyOption.REPLACE_EXISTING);
                return null;
            }
        });
    }

    private static <T> T wrapIOException(ISupplierWithIOException<T> func)
    {
        try
        {
            // Only IOException is wrapped; unchecked exceptions pass through unchanged.
            return func.get();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public long getSizeFromPath(Path path)
    {
        // For a directory, commons-io sums the sizes of its contents recursively.
        return FileUtils.sizeOf(path.toFile());
    }

    public Path createTempPath(String prefix, String suffix)
    {
        return wrapIOException(() -> Files.createTempFile(prefix, suffix));
    }

    public Path createTempDirectory(String prefix)
    {
        return wrapIOException(() -> Files.createTempDirectory(prefix));
    }

    public void deleteAndLogFailure(Path path)
    {
        FileUtil.deleteAndLogFailure(path);
    }

    public String uploadGlobalDatabase(Path databasePath)
    {
        IAccess access = m_registry.getAccess("global_geocoding");
        Injection injection = access.injectFolder();
        // The file keeps its name inside the injection's working destination, e.g. a source named
        // db.hyper becomes workingDest/db.hyper.
        Path injectedFilePath = injection.getLocations().getWorkingDest().toPath().resolve(databasePath.getFileName());
        // Files.copy does not create parent folders, so they are made before the copy.
        wrapIOException(() -> Files.createDirectories(injectedFilePath.getParent()));
        this.copyAsStream(databasePath, injectedFilePath);
        // Upload must follow the copy so the injected folder already holds the database; the
        // injection id is returned as the new storage id.
        injection.upload();
        return injection.getId();
    }

    @StructuredLogging("GeocodingStorageUtil.downloadDatabaseToFolder")
    public Path downloadDatabaseToFolder(String sosType, String sosId,
                                         Path destinationFolder, String extension)
    {
        StructuredLogger.addData("sosType", sosType, "sosId", sosId, "fileExt", extension);
        IAccess access = m_registry.getAccess(sosType);
        // A failed folder copy is reported as null, not thrown.
        if (!access.copyFolder(sosId, destinationFolder.toFile()))
        {
            return null;
        }
        // Only top-level files are searched, and commons-io matches extensions given without a
        // leading dot. The first match is returned, or null if none matches.
        return FileUtils
                .listFiles(destinationFolder.toFile(), new String[] { extension }, false)
                .stream()
                .findFirst()
                .map(file ->
                     {
                         // Assuming that only one database would be in that folder
                         StructuredLogger.addData("databaseName", file.getName());
                         return file.toPath();
                     })
                .orElse(null);
        // file not found
    }

    public boolean downloadToPath(String sosType, String sosId, Path destinationPath)
    {
        IAccess access = m_registry.getAccess(sosType);
        // Returns the access's success flag directly; nothing is thrown on a failed copy here.
        return access.copyFile(sosId, destinationPath.toFile());
    }

    public String uploadFromPath(String sosType, Path path)
    {
        IAccess access = m_registry.getAccess(sosType);
        return access.putFile(path.toFile());
    }

    @StructuredLogging("GeocodingStorageUtil.resolveLocation")
    public String resolveLocation(String sosType, String sosId, boolean isFolder)
    {
        StructuredLogger.addData("sosType", sosType, "sosId", sosId, "isFolder", isFolder);
        IAccess access = m_registry.getAccess(sosType);
        try
        {
            // The flag picks folder or file resolution on the same access.
            return isFolder
                    ? access.resolveFolderLocation(sosId)
                    : access.resolveFileLocation(sosId);
        }
        catch (Throwable e)
        {
            // Any failure, including an Error, comes back as null instead of being rethrown.
            return null;
        }
    }
}
