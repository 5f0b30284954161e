/*
 * Incremental copy variant that places each file lying FILESYSTEM_DEPTH names below the source
 * into a directory of its own name at the destination, and copies all other files to their
 * mirrored path. Directory handling, timestamps, progress and error recording come from the base
 * class; only visitFile changes. The Builder can assemble an instance around caller-supplied
 * counters, start time and error list instead of fresh ones.
 */
package com.elverel.externalstorage;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.filestore.DataEngineDataFilterUtil;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class CopyToFileStoreVisitor extends AbstractIncrementalCopyVisitor {

    private CopyToFileStoreVisitor() {
    }

    public CopyToFileStoreVisitor(Path source, Path destination, IConfigurationSettings settings) {
        super(source,destination,settings);
    }

    @Override
    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attributes) {
        // Same filter and accounting as the base visitFile, with adjustLayoutForFileStore tried
        // before the plain copy.
        if (DataEngineDataFilterUtil.excludeFromBackup(file.toFile())) {
            LOGGER.debug("Skipping backup for {}", file.toAbsolutePath().toString());
        } else {
            final Path destinationFile = m_destination.resolve(m_source.relativize(file));
            try {
                boolean adjustmentMade = adjustLayoutForFileStore(file);
                if (!adjustmentMade) {
                    copyFileIfNotExists(file, destinationFile);
                }
                // Counted whether the file was wrapped, copied or already present.
                m_size.addAndGet(attributes.size());
                m_count.incrementAndGet();
                report();
            } catch (IOException x) {
                LOGGER.error("Encountered a problem copying {} to {}, adding file to log.",
                             file.toFile().getAbsolutePath(), destinationFile.toFile().getAbsolutePath());
                logFileError(file, x);
            }
        }
        return FileVisitResult.CONTINUE;
    }


    @VisibleForTesting
    boolean adjustLayoutForFileStore(final Path file) throws IOException {
        // e.g. source /s, destination /d, file /s/a/b/c/x: the relative path has four names, so
        // the file goes to /d/a/b/c/x/x instead of /d/a/b/c/x. Shallower or deeper files return
        // false and take the normal copy.
        if ((m_source.relativize(file)).getNameCount() == FILESYSTEM_DEPTH && file.toFile().isFile()) {
            Path destinationDirectory = m_destination.resolve(m_source.relativize(file));
            // Anything already at that path, file or directory, is treated as done, so a wrapped
            // copy from an earlier run is not repeated.
            if (Files.exists(destinationDirectory)) {
                // Destination already exists.
                return true;
            }
            String filename = file.toFile().getName();
            // preVisitDirectory has already created /d/a/b/c, so this adds only the wrapper
            // directory named after the file.
            Files.createDirectories(destinationDirectory);
            Files.copy(file, destinationDirectory.resolve(filename), COPY_OPTIONS);
            return true;
        }
        return false;
    }


    /**
     * The initializer creates one instance and each with method writes its fields directly; build
     * returns that same instance, so later with calls on the builder still change it. Fields never
     * set keep their field-initializer defaults, and paths and settings stay null.
     */
    public static class Builder {
        private CopyToFileStoreVisitor m_target;

        {
            m_target = new CopyToFileStoreVisitor();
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

        public CopyToFileStoreVisitor build() {
            return m_target;
        }

    }

}
