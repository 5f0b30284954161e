package com.elverel.db.maintenance;

import com.sun.jna.Platform;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains the logic to copy, move and delete database data on disk.
 */
enum DatabaseInstanceDataTools {
    /**
     * An enum with no constants cannot be instantiated, so this type only holds static helpers.
     */
    ;

    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseInstanceDataTools.class);

    /**
     * Copy the directory tree {@code src} to {@code dst}.
     * @param src the source where the files will be copied from.
     * @param dst the destination where the files will be copied to.
     * @throws Exception io errors.
     */
    static void copyTree(Path src, Path dst) throws Exception {
        // A missing src is a silent no-op. The parent of dst must already exist, because the root
        // directory is created as dst itself.
        if (Files.exists(src)) {
            LOGGER.debug("Copying tree {} to {}.", src, dst);
            Files.walkFileTree(src, new CopyTreeFileVisitor(src, dst));
        }
    }

    /**
     * Delete the directory tree {@code src}.
     * @param src the source to delete.
     * @throws Exception io errors.
     */
    static void deleteTree(Path src) throws Exception {
        if (Files.exists(src)) {
            LOGGER.debug("Deleting tree {}.", src);
            // Files are deleted as they are visited, and each directory after its children, so
            // every directory is empty by the time it is deleted.
            Files.walkFileTree(src, new DeleteTreeFileVisitor());
        }
    }

    /**
     * Move a directory tree {@code src} to {@code dst}.
     * @param src the source where the files will be coped from and then deleted.
     * @param dst the destination where the files will be copied to.
     * @throws Exception io errors.
     */
    static void moveTree(Path src, Path dst) throws Exception {
        // An existing dst is rejected before src is checked. This holds even when src is missing,
        // and it keeps the Windows copy from merging into an existing tree.
        if (Files.exists(dst)) {
            throw new FileAlreadyExistsException(dst.toString());
        }

        if (Files.exists(src)) {
            // On a platform that is neither Linux nor Windows, neither branch runs and src stays
            // where it is.
            if (Platform.isLinux()) {
                LOGGER.debug("Running on Linux, move directory tree natively.");

                Files.move(src, dst);
            } else if (Platform.isWindows()) {
                LOGGER.debug("Running on Windows, move directory tree by copying then deleting.");
                // Deletion starts only after the whole copy succeeded. If the delete then fails
                // partway, src is left partly deleted while dst is complete.
                copyTree(src, dst);
                deleteTree(src);
            }
        }
    }

    /**
     * Names are resolved against dst and directories are skipped. deleteQuietly also returns false
     * for a file that does not exist, so absent names are logged as well.
     */
    static void deleteFilesIfExist(Path dst, String... fileNames)
    {
        for (String fileName : fileNames) {
            Path filePath = dst.resolve(fileName);
            if (Files.isDirectory(filePath)) {
                LOGGER.warn("Cannot delete '{}' because it is a directory", filePath);
            } else {
                LOGGER.debug("Deleting file '{}' ", filePath);
                boolean deleted = FileUtils.deleteQuietly(filePath.toFile());
                if (!deleted) {
                    // That's unexpected.  Log it and move on.
                    LOGGER.warn("Could not delete '{}' ", filePath);
                }
            }
        }
    }

    /**
     * A {@link java.nio.file.FileVisitor} used for copying directories.
     */
    static class CopyTreeFileVisitor extends SimpleFileVisitor<Path> {
        private Path m_src;
        private Path m_dst;

        CopyTreeFileVisitor(Path src, Path dst) {
            m_src = src;
            m_dst = dst;
        }

        @Override
        public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes fileAttributes)
                throws IOException {
            // Maps the source path into dst. For example, src=/a and path=/a/b/c give dst/b/c, and
            // the root itself relativizes to an empty path, giving dst.
            Path targetPath = m_dst.resolve(m_src.relativize(path));
            LOGGER.trace("Copying {} to {}.", path, targetPath);
            try {
                // Copying a directory creates only an empty directory; its entries arrive through
                // later visits. Without REPLACE_EXISTING, an existing target throws
                // FileAlreadyExistsException.
                Files.copy(path, targetPath, StandardCopyOption.COPY_ATTRIBUTES);
            } catch (FileAlreadyExistsException e) {
                // For an existing directory, Linux gets the source's POSIX permissions, while
                // Windows keeps whatever the target already has.
                if (Platform.isLinux()) {
                    Set<PosixFilePermission> srcPerms = Files.getPosixFilePermissions(path);
                    Set<PosixFilePermission> targetPerms = Files.getPosixFilePermissions(targetPath);
                    LOGGER.debug("Directory {} already exists in destination, copying permissions {} to {}.",
                            targetPath, srcPerms, targetPerms);
                    Files.setPosixFilePermissions(targetPath, srcPerms);
                } else if (Platform.isWindows()) {
                    LOGGER.debug("Directory {} already exists in destination, ignoring.", targetPath);
                }
            }

            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(Path path, BasicFileAttributes basicFileAttributes)
                throws IOException {
            Path copyTo = m_dst.resolve(m_src.relativize(path));
            LOGGER.trace("Copying {} to {}.", path, copyTo);
            // Unlike directories, existing files are overwritten along with their attributes.
            Files.copy(path, copyTo, StandardCopyOption.COPY_ATTRIBUTES,
                    StandardCopyOption.REPLACE_EXISTING);
            return FileVisitResult.CONTINUE;
        }
    }

    /**
     * A {@link java.nio.file.FileVisitor} used for deleting directories.
     */
    static class DeleteTreeFileVisitor extends SimpleFileVisitor<Path> {

        @Override
        public FileVisitResult visitFile(Path path, BasicFileAttributes basicFileAttributes)
                throws IOException {
            LOGGER.trace("Deleting {}.", path);
            Files.delete(path);
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path path, IOException e) throws IOException {
            // A non-null e means listing the directory failed. Rethrowing aborts the walk and
            // leaves the tree partly deleted.
            if (e == null) {
                LOGGER.trace("Deleting directory {}.", path);
                Files.delete(path);
                return FileVisitResult.CONTINUE;
            } else {
                // directory iteration failed
                throw e;
            }
        }
    }
}
