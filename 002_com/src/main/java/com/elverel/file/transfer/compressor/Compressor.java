package com.elverel.file.transfer.compressor;

import com.github.luben.zstd.ZstdInputStream;
import com.github.luben.zstd.ZstdOutputStream;
import com.elverel.tabadmin.util.PathHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Compressor {

    private static Logger s_logger = LoggerFactory.getLogger(Compressor.class);

    private static final int BUFFER_SIZE_BYTES = 1_000_000;
    /**
     * 5 * 2^20 = 5,242,880 bytes.
     */
    private static final int MIN_FREE_DISK_SPACE = 5 * (1 << 20); // 5 MB.
    private static final PosixModeConverter CONVERTER = new PosixModeConverter();

    private static void setTarArchiveOutputStreamModes(TarArchiveOutputStream tarOutputStream) {
        s_logger.debug("Setting TarArchiveOutputStream modes");
        // STAR big-number mode lets entries exceed the 8 GiB limit of the octal size field. POSIX
        // long-file mode and PAX headers keep names over 100 characters or with non-ASCII
        // characters intact.
        tarOutputStream.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_STAR);
        tarOutputStream.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
        tarOutputStream.setAddPaxHeadersForNonAsciiNames(true);
    }

    /**
     * @see #compress(File, String, boolean)
     */
    public static void compress(File fileToCompress, String tarName) throws IOException {
        compress(fileToCompress, tarName, false);
    }

    /**
     * Compresses fileToCompress to tarName
     *
     * @param fileToCompress the file (or directory) to compress
     * @param tarName        the name of the tar file to create
     * @throws IOException if the input file is missing or there's a problem compressing
     */
    public static void compress(File fileToCompress, String tarName, boolean skipCompression) throws IOException {
        if (!fileToCompress.exists()) {
            throw new FileNotFoundException(fileToCompress.toString());
        }

        String basePathUrl = fileToCompress.getAbsolutePath();

        File tarFile = new File(tarName);
        List<File> files = new ArrayList<File>();
        // Entries below fileToCompress are collected. A root directory gets no entry, while a
        // plain file is stored as a single entry under its own name.
        if (fileToCompress.isFile()) {
            files.add(fileToCompress);
        }
        files.addAll(recurseDirectory(fileToCompress));

        OutputStream bufferedOut = new BufferedOutputStream(new FileOutputStream(tarFile));

        // The archive is a plain tar when skipCompression is set, so uncompress must be called
        // with the same flag.
        OutputStream dataOut = skipCompression ? bufferedOut : new ZstdOutputStream(bufferedOut);

        // Closing the tar stream also closes the zstd and file streams beneath it, which finishes
        // the compressed frame.
        try (TarArchiveOutputStream tarOutputStream = new TarArchiveOutputStream(dataOut)) {
            setTarArchiveOutputStreamModes(tarOutputStream);
            for (File file : files) {

                // Strips the base path and its separator, so with base "/data/logs" the file
                // "/data/logs/a/b.txt" is stored as "a/b.txt". This holds because every other
                // collected file lies under fileToCompress. A plain fileToCompress is stored by name.
                String relativePath = file == fileToCompress ? file.getName()
                        : file.getAbsolutePath().substring(basePathUrl.length() + 1);
                s_logger.debug("Relative path for compression is {}", relativePath);

                //Directories need to be created & added without the corresponding associated Stream
                if (file.isDirectory()) {
                    TarArchiveEntry tarArchiveEntry = new TarArchiveEntry(file, relativePath);
                    tarOutputStream.putArchiveEntry(tarArchiveEntry);
                } else {
                    try (FileInputStream fileInputStream = new FileInputStream(file)) {
                        TarArchiveEntry tarArchiveEntry = new TarArchiveEntry(file, relativePath);
                        // The mode must be set before putArchiveEntry, because that call writes
                        // the header.
                        setFileMode(tarArchiveEntry, file);
                        tarOutputStream.putArchiveEntry(tarArchiveEntry);
                        IOUtils.copy(fileInputStream, tarOutputStream, BUFFER_SIZE_BYTES);
                    }
                }
                // Every entry, including data-less directory entries, must be closed before the
                // next one is put.
                tarOutputStream.closeArchiveEntry();
            }
        }
    }

    /**
     * @see #uncompress(String, String, boolean)
     */
    public static void uncompress(String tarName, String destination) throws IOException {
        uncompress(tarName, destination, false);
    }

    /**
     * Uncompress the archive tarName into destination path
     *
     * @param tarName     the name of the tar file to uncompress
     * @param destination the destination to which the contents of the tar file will be extracted
     * @throws IOException if there's a problem reading or uncompressing the tar file
     */
    public static void uncompress(String tarName, String destination, boolean skipCompression) throws IOException {
        File tarInFile = new File(tarName);
        long tarTotalSize = 0;
        byte[] tarData = new byte[BUFFER_SIZE_BYTES];
        Path destinationPath = Paths.get(destination);
        // A missing or zero-length archive is rejected with an unchecked exception rather than an
        // IOException.
        if (!tarInFile.exists() || tarInFile.length() == 0) {
            throw new RuntimeException("Input archive is not a valid file: " + tarInFile);
        }

        InputStream bufferedIn = new BufferedInputStream(new FileInputStream(tarInFile));

        InputStream dataIn = skipCompression ? bufferedIn : new ZstdInputStream(bufferedIn);

        try (TarArchiveInputStream tarIn = new TarArchiveInputStream(dataIn)) {
            //If the destination doesn't exist create it
            File destinationDirectory = new File(destination);
            if (!destinationDirectory.exists()) {
                destinationDirectory.mkdirs();
            }
            // Every chunk written below is checked against this store's usable space.
            FileStore destFileStore = Files.getFileStore(destinationPath);

            TarArchiveEntry tarEntry = tarIn.getNextTarEntry();
            //Read next entry from the tar archive
            while (tarEntry != null) {

                s_logger.debug("Uncompressing {}. Mode {}", tarEntry.getName(), tarEntry.getMode());

                Path filePath = Paths.get(destination, tarEntry.getName());
                // Entry names such as "../x" that would land outside destination stop the whole
                // extraction, as judged by PathHelper.isChildOf.
                if (!PathHelper.isChildOf(destinationPath, filePath)) {
                    throw new RuntimeException(String.format("Tar entry '%s' resolves to a path outside of " +
                                                                     "destination path '%s'", tarEntry.getName(),
                                                             destination));
                }

                if (tarEntry.isDirectory()) {
                    //Directory - Create it
                    Files.createDirectories(filePath);
                } else {
                    //File - Write it
                    int count = 0;
                    // This truncates any existing file. The parent directory must already exist.
                    // Archives made by compress list each directory before its contents.
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(filePath.toFile(), false))) {
                        // A return of -1 marks the end of the current entry, not of the archive.
                        while ((count = tarIn.read(tarData, 0, BUFFER_SIZE_BYTES)) != -1) {
                            out.write(tarData, 0, count);
                            tarTotalSize += count;

                            // The check runs after each chunk is written. When it fails, a partial
                            // file is left behind.
                            long freeDiskSpace = destFileStore.getUsableSpace();
                            if (freeDiskSpace <= MIN_FREE_DISK_SPACE) {
                                throw new RuntimeException(String.format("Low on disk space writing '%s' to '%s'.  " +
                                                                                 "Wrote %d total bytes, free disk " +
                                                                                 "space %d.",
                                                                         tarName, destination, tarTotalSize,
                                                                         freeDiskSpace));
                            }
                        }
                    }

                    // Permissions are applied only to regular files and only after the stream is
                    // closed. Directories keep their defaults.
                    applyFilePermissions(tarEntry, filePath);
                }

                //On to next entry in the archive
                tarEntry = tarIn.getNextTarEntry();
            }
        }
    }

    private static void applyFilePermissions(TarArchiveEntry tarEntry, Path destPath) throws IOException {
        PosixFileAttributeView attributeView = Files.getFileAttributeView(destPath, PosixFileAttributeView.class);
        // File systems without POSIX attributes, such as on Windows, keep their default
        // permissions.
        if (attributeView == null) {
            return;
        }

        int fileMode = tarEntry.getMode();
        Set<PosixFilePermission> permissionsToApply = CONVERTER.intModeToPosix(fileMode);

        // setPermissions replaces the whole set, so the file gets exactly the archived mode.
        s_logger.debug("Applying {} permissions on {}.", PosixFilePermissions.toString(permissionsToApply),
                       destPath.toString());

        // Enforcing only the tar entry permissions on the file and not
        // adding any implicit permissions
        attributeView.setPermissions(permissionsToApply);
    }

    private static void setFileMode(TarArchiveEntry tarArchiveEntry, File file) throws IOException {
        // Store the file's POSIX permissions in the entry so they can be restored on extraction.

        PosixFileAttributeView attributeView = Files.getFileAttributeView(file.toPath(), PosixFileAttributeView.class);
        // Without POSIX attributes the entry keeps the mode the TarArchiveEntry constructor
        // derived.
        if (attributeView == null) {
            return;
        }

        Set<PosixFilePermission> permissions = attributeView.readAttributes().permissions();
        int mode = CONVERTER.posixToIntMode(permissions);

        tarArchiveEntry.setMode(mode);
    }

    /**
     * Returns a list of all files that reside within the directory parameter
     *
     * @param directory The directory to recurs through
     * @return A list of all files contained in the directory parameter
     */
    private static List<File> recurseDirectory(File directory) {
        List<File> files = new ArrayList<File>();
        if (directory != null && directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                if (file.isDirectory()) {
                    // A directory is listed before its children so that extraction creates it
                    // first.
                    files.add(file);
                    files.addAll(recurseDirectory(file));
                } else {
                    files.add(file);
                }
            }
        }
        return files;
    }
}
