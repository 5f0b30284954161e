/*
 * Extracts a .tar.bz2 archive in two passes: decompressTarBZ2File first writes the decompressed
 * stream to a .tar file next to the archive, then unarchive walks that tar entry by entry into the
 * destination folder, and the temporary .tar is deleted afterwards whether or not extraction
 * succeeded. unarchive rejects any entry or symbolic link target that resolves outside the
 * destination, and aborts once usable space on the destination's file store drops to the reserve.
 * getPosixFilePermissions turns a tar mode into the permission set applied to extracted regular
 * files on non-Windows platforms.
 */
package com.elverel.tabadmin.agent.util.artifact;

import com.sun.jna.Platform;
import com.elverel.tabadmin.util.PathHelper;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class TarBz2FileDecompressor {
    /**
     * Size of the shared read buffer, which is also used as the BufferedOutputStream size for each
     * extracted file.
     */
    private static final int BUFFERSIZE = 1000000; // 1MB - for tar copy operations
    /**
     * 5242880 bytes is 5 * 1024 * 1024; extraction fails as soon as usable space is at or below
     * this value.
     */
    private static final int MIN_FREE_DISK_SPACE = 5242880; // 5MB minimum free disk space to keep after extracting tar
    /**
     * Decompresses the .tar.bz2 file provided in tarbz2Path into a temporary .tar next to it, extracts that
     * into outputFolder and deletes the temporary .tar file.
     * @param tarbz2Path path to .tar.bz2
     * @param outputFolder folder to extract the archive contents into
     * @throws java.io.IOException
     */
    public static void decompressTarBZ2File(Path tarbz2Path, Path outputFolder) throws IOException
    {

        // Drops only the last extension, so "/x/a.tar.bz2" gives "/x/a.tar" in the same folder as
        // the archive.
        Path tarPath = Paths.get(tarbz2Path.getParent().toString(), FilenameUtils.removeExtension(tarbz2Path.getFileName().toString()));

        try (
                BZip2CompressorInputStream bzIn = new BZip2CompressorInputStream(
                    new BufferedInputStream(
                        new FileInputStream(
                            tarbz2Path.toFile())));
                FileOutputStream out = new FileOutputStream(tarPath.toString());
            ) {
            // The whole archive is decompressed to disk before any entry is extracted.
            IOUtils.copy(bzIn, out);

            // Extract the .tar file
            unarchive(
                tarPath.toString(),
                outputFolder.toString());

        }
        finally {
            // Delete the .tar file
            Files.deleteIfExists(tarPath);

        }
    }

    @SuppressFBWarnings(value="IOI_DOUBLE_BUFFER_COPY")
    private static void unarchive(String tarName, String destination) throws IOException
    {
        try ( TarArchiveInputStream tarIn = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(tarName))); )
        {
            long tarTotalSize = 0;
            byte tarData[] = new byte[BUFFERSIZE];
            Path destinationPath = Paths.get(destination);
            // Free space is read from the store holding the destination, which can differ from the
            // store holding the temporary .tar.
            FileStore destFileStore = Files.getFileStore(destinationPath);
            TarArchiveEntry tarEntry = tarIn.getNextTarEntry();
            while (tarEntry != null) {
                File destFile = new File(destination, tarEntry.getName());
                // Entry names such as "../x" resolve outside the destination and stop the whole
                // extraction with an unchecked exception.
                if (PathHelper.isChildOf(destinationPath, destFile.toPath()) == false)
                {
                    throw new RuntimeException(String.format("Tar entry '%s' resolves to a path outside of destination " +
                        "path '%s'", tarEntry.getName(), destinationPath));
                }

                Path parentDestPath = destFile.toPath().getParent();
                // Entries can arrive before their directory entry, or without one, so missing
                // parent folders are created here.
                if (!Files.exists(parentDestPath))
                {
                    parentDestPath.toFile().mkdirs();
                }

                boolean isDirectory = tarEntry.isDirectory();
                if (isDirectory)
                {
                    destFile.mkdirs();
                }
                else if (tarEntry.isSymbolicLink())
                {
                    // A link target is resolved against the link's own directory and normalized so
                    // that ".." segments are collapsed before the containment check.
                    Path linkTarget = destFile.toPath().getParent().resolve(tarEntry.getLinkName()).normalize();
                    if (PathHelper.isChildOf(destinationPath.normalize(), linkTarget) == false)
                    {
                        throw new RuntimeException(String.format("Tar entry '%s' links to '%s' which resolves to a path " +
                            "outside of destination path '%s'", tarEntry.getName(), tarEntry.getLinkName(), destinationPath));
                    }
                    try
                    {
                        // The link is created under the entry's file name in its parent folder,
                        // pointing to the link name exactly as stored in the tar.
                        Files.createSymbolicLink(Paths.get(destFile.getParent(), FilenameUtils.getName(tarEntry.getName())), Paths.get(tarEntry.getLinkName()));
                    }
                    catch (IOException e)
                    {
                        // Checked failures are rethrown unchecked, ending the extraction just as a
                        // path rejection does.
                        throw new RuntimeException(e);
                    }
                    catch (UnsupportedOperationException e)
                    {
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    int count = 0;
                    // Creates an empty file first, so an entry with no data still produces a file.
                    destFile.createNewFile();
                    try ( OutputStream out = new BufferedOutputStream(new FileOutputStream(destFile), BUFFERSIZE); )
                    {
                        // read returns -1 at the end of the current entry, not at the end of the
                        // tar, so each file gets exactly its own bytes.
                        while ((count = tarIn.read(tarData, 0, BUFFERSIZE)) != -1) {
                            out.write(tarData, 0, count);
                            // The total is cumulative across all entries, so the error message
                            // reports everything written so far.
                            tarTotalSize = tarTotalSize + count;
                            // The check runs after every chunk, at most once per 1,000,000 bytes
                            // read.
                            final long freeDiskSpace = destFileStore.getUsableSpace();
                            if (freeDiskSpace <= MIN_FREE_DISK_SPACE)
                            {
                                throw new RuntimeException(String.format("Low on disk space writing '%s' to '%s'."
                                    + "  Wrote %d total bytes, free disk space %d.",
                                    tarName, destination, tarTotalSize, freeDiskSpace));
                            }
                        }
                    }


                    // Do not try to set these permissions on windows
                    if (!Platform.isWindows()) {
                        int mode = tarEntry.getMode();
                        // Set the file permissions
                        Set<PosixFilePermission> perms = getPosixFilePermissions(mode);
                        // Only regular files get permissions; directories and symbolic links keep
                        // what the file system gave them.
                        Files.setPosixFilePermissions(destFile.toPath(), perms);
                    }
                }
                // Get the next file from the tar
                tarEntry = tarIn.getNextTarEntry();
            }
        }
    }

    /**
     * Converts a unix file mode into the corresponding set of PosixFilePermissions.
     *
     * @param mode The mode to convert into PosixFilePermissions
     */
    public static Set<PosixFilePermission> getPosixFilePermissions(int mode) {
        // Tests each of the nine low permission bits; for example mode 0755 (0x1ED) sets owner
        // read, write and execute plus group and others read and execute, and higher bits such as
        // file type are ignored.
        Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
        if ((1 & mode) != 0)
            perms.add(PosixFilePermission.OTHERS_EXECUTE);
        if ((2 & mode) != 0)
            perms.add(PosixFilePermission.OTHERS_WRITE);
        if ((4 & mode) != 0)
            perms.add(PosixFilePermission.OTHERS_READ);
        if ((0x8 & mode) != 0)
            perms.add(PosixFilePermission.GROUP_EXECUTE);
        if ((0x10 & mode) != 0)
            perms.add(PosixFilePermission.GROUP_WRITE);
        if ((0x20 & mode) != 0)
            perms.add(PosixFilePermission.GROUP_READ);
        if ((0x40 & mode) != 0)
            perms.add(PosixFilePermission.OWNER_EXECUTE);
        if ((0x80 & mode) != 0)
            perms.add(PosixFilePermission.OWNER_WRITE);
        if ((0x100 & mode) != 0)
            perms.add(PosixFilePermission.OWNER_READ);

        return perms;
    }
}
