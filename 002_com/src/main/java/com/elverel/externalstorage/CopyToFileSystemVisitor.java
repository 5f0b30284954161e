/*
 * Incremental copy variant that undoes the wrapped layout: a directory FILESYSTEM_DEPTH names
 * below the source whose only entry is a regular file of the same name becomes that single file at
 * the directory's mirrored path. The check runs in preVisitDirectory before the directory is
 * copied, and a match skips its subtree so the inner file is not visited again. A destination
 * still in the wrapped form is converted in place. Other directories and files are handled by the
 * base class, and the Builder works like the one in CopyToFileStoreVisitor.
 */
package com.elverel.externalstorage;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CopyToFileSystemVisitor extends AbstractIncrementalCopyVisitor {

    private CopyToFileSystemVisitor() {
    }

    public CopyToFileSystemVisitor(Path source, Path destination, IConfigurationSettings settings) {
        super(source,destination,settings);
    }


    @Override
    public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attributes) {
        final Path newdir = m_destination.resolve(m_source.relativize(dir));
        try {
            // Must come before the directory copy below, which would otherwise create an empty
            // directory exactly where the file belongs.
            if (adjustLayoutForFileSystem(dir)) {
                // After SKIP_SUBTREE from preVisitDirectory the walk does not call
                // postVisitDirectory, so no directory timestamp update is tried on the file.
                return FileVisitResult.SKIP_SUBTREE;
            }
        } catch (IOException x) {
            LOGGER.error("Encountered a problem processing " +  dir.toFile().getAbsolutePath(), x);
            logFileError(dir, x);
            // A failure here, such as an unreadable listing, skips the subtree rather than falling
            // back to a plain directory copy.
            return FileVisitResult.SKIP_SUBTREE;
        }
        try {
            Files.createDirectories(newdir.getParent());
            Files.copy(dir, newdir, COPY_OPTIONS);
        } catch (FileAlreadyExistsException x) {
            // ignore
            LOGGER.debug("Directory already exists: {}", newdir.toString());
        } catch (IOException x) {
            LOGGER.error("Encountered a problem processing " +  dir.toFile().getAbsolutePath(), x);
            logFileError(dir, x);
            return FileVisitResult.SKIP_SUBTREE;
        }
        return FileVisitResult.CONTINUE;
    }

    @VisibleForTesting
    boolean adjustLayoutForFileSystem(final Path dir) throws IOException {
        // e.g. source /s, destination /d, dir /s/a/b/c/x holding only the file x: the result is
        // the file /d/a/b/c/x. A directory with more entries, or whose single entry is a
        // directory, returns false and is mirrored normally.
        if ((m_source.relativize(dir)).getNameCount() == FILESYSTEM_DEPTH) {
            try (Stream<Path> fileStream = Files.list(dir)) {
                List<Path> files = fileStream.collect(Collectors.toList());
                if (files.size() == 1) {
                    Path file = files.get(0);
                    String fileName = file.toFile().getName();
                    String directoryName = dir.toFile().getName();
                    if (fileName.equals(directoryName) && Files.isRegularFile(file)) {
                        Path newFile = m_destination.resolve(m_source.relativize(dir));
                        // An existing regular file at the destination is kept unchanged as an
                        // earlier copy.
                        if (Files.exists(newFile)) {
                            // Destination already exists; if it is a directory, replace it with its file.
                            if (Files.isDirectory(newFile)) {
                                // e.g. /d/a/b/c/x/x moves to /d/a/b/c/x.tmp, the directory
                                // /d/a/b/c/x is deleted, then x.tmp is renamed to /d/a/b/c/x; the
                                // temporary sibling is needed because the file cannot take the
                                // path of the directory holding it.
                                Path source = newFile.resolve(fileName);
                                Path temp = newFile.getParent().resolve(fileName + ".tmp");
                                Files.move(source, temp);
                                deleteDirectory(newFile);
                                Files.move(temp, newFile);
                            }
                        } else {
                            Files.copy(file, newFile, COPY_OPTIONS);
                        }
                        // Counted even when the destination already existed, as in visitFile;
                        // report() runs only from visitFile, so these bytes appear in the next
                        // progress line logged there.
                        m_size.addAndGet(Files.size(file.toAbsolutePath()));
                        m_count.incrementAndGet();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Paths are sorted in reverse so each child comes before its parent, e.g. /d/x/x is deleted
     * before /d/x, leaving every directory empty when its turn comes.
     */
    protected void deleteDirectory(Path directory) throws IOException {
        try (Stream<Path> walk = Files.walk(directory)) {
            walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    public static class Builder {
        private CopyToFileSystemVisitor m_target;

        {
            m_target = new CopyToFileSystemVisitor();
        }

        public Builder withSource(Path source) {
            m_target.m_source = source;
            return this;
        }

        public Builder withDestination(Path destination) {
            m_target.m_destination = destination;
            return this;
        }

        public Builder withSettings(IConfigurationSettings configurationSettings) {
            m_target.m_settings = configurationSettings;
            return this;
        }

        public Builder withCount(AtomicLong count) {
            m_target.m_count = count;
            return this;
        }

        public Builder withSize(AtomicLong size) {
            m_target.m_size = size;
            return this;
        }

        public Builder withStart(Instant start) {
            m_target.m_start = start;
            return this;
        }

        public Builder withReportIndex(AtomicLong reportIndex) {
            m_target.m_reportIndex = reportIndex;
            return this;
        }

        public Builder withFileErrorCounter(AtomicLong counter) {
            m_target.m_fileErrorCounter = counter;
            return this;
        }

        public Builder withFilesWithProblems(List<FileCopyError> files) {
            m_target.m_filesWithProblems = files;
            return this;
        }

        public CopyToFileSystemVisitor build() {
            return m_target;
        }

    }

}
