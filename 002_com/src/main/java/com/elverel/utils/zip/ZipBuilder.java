package com.elverel.utils.zip;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a new zip file entry by entry through the JDK's zip file system. The zip is complete once
 * close() has run.
 */
public class ZipBuilder implements Closeable {
    private final Path m_path;
    private final FileSystem m_zipFileSystem;

    public ZipBuilder(Path zipFilePath) throws IOException {
        this(zipFilePath, false);
    }

    /**
     * @param useTempFile whether the entries are gathered in a temporary file rather than in memory
     *                    until close()
     */
    public ZipBuilder(Path zipFilePath, boolean useTempFile) throws IOException {
        m_path = zipFilePath;
        Map<String, Object> env = new HashMap<>();
        env.put("create", "true");
        env.put("useTempFile", useTempFile);
        m_zipFileSystem = FileSystems.newFileSystem(URI.create("jar:file:" + prepareZipFilePath(zipFilePath)), env);
    }

    /**
     * @return the path of the zip file as it goes into a "jar:file:" URI
     */
    protected String prepareZipFilePath(Path zipFilePath) {
        return zipFilePath.toUri().getRawPath();
    }

    /** The zip file being built. */
    public Path getPath() {
        return m_path;
    }

    /** Stores the file under the given name; an entry of that name is replaced. */
    public void addFile(Path source, Path nameInZip) throws IOException {
        Files.copy(source, entry(nameInZip), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Stores what the stream holds under the given name; an entry of that name is replaced. */
    public void addFile(InputStream in, Path nameInZip) throws IOException {
        Files.copy(in, entry(nameInZip), StandardCopyOption.REPLACE_EXISTING);
    }

    public void createDirectory(Path nameInZip) throws IOException {
        Files.createDirectories(m_zipFileSystem.getPath("/").resolve(toZipName(nameInZip)));
    }

    @Override
    public void close() throws IOException {
        m_zipFileSystem.close();
    }

    private Path entry(Path nameInZip) throws IOException {
        Path target = m_zipFileSystem.getPath("/").resolve(toZipName(nameInZip));
        if (target.getParent() != null) {
            Files.createDirectories(target.getParent());
        }
        return target;
    }

    /** Zip entry names always use '/'. */
    private static String toZipName(Path nameInZip) {
        return nameInZip.toString().replace('\\', '/');
    }
}
