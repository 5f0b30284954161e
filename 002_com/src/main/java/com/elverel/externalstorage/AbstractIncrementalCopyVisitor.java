/*
 * Mirrors a source tree into a destination tree as a visitor for Files.walkFileTree, copying only
 * entries not already present at the destination, so a rerun over a partly filled target continues
 * rather than starting over. Every visited path is mapped by relativizing it against m_source and
 * resolving the result against m_destination. Directories are created on the way down and get the
 * source's modified time back on the way up, while files are copied, counted and summed for
 * progress logging. Failures never stop the walk: they are logged, counted and kept as
 * FileCopyError rows up to a configured limit, and getCopyInfo snapshots the totals.
 */
package com.elverel.externalstorage;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.filestore.DataEngineDataFilterUtil;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractIncrementalCopyVisitor extends SimpleFileVisitor<Path> {
    public static final String FILE_ERROR_LOG_FREQUENCY_KEY = "nats.copy.file_error_log_frequency";
    public static final String ERROR_DETAIL_LIMIT_KEY = "nats.copy.error_detail_limit";
    public static final String PROGRESS_LOG_FREQUENCY_GB_KEY = "nats.copy.progress_log_frequency_gb";
    static final String INTERNAL_DIR = "nats.internal.dataengine_dir";

    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractIncrementalCopyVisitor.class);
    /**
     * COPY_ATTRIBUTES carries timestamps and other attributes to each copy; without
     * REPLACE_EXISTING, copying onto an existing target throws FileAlreadyExistsException.
     */
    protected static final CopyOption[] COPY_OPTIONS = {StandardCopyOption.COPY_ATTRIBUTES};
    protected static final String DURATION_FORMAT = "HH:mm:ss.SSS";
    /**
     * Compared with the name count of a path relative to m_source: with source /s, the path
     * /s/a/b/c/d has four names.
     */
    protected static final int FILESYSTEM_DEPTH = 4;


    protected Path m_source;
    protected Path m_destination;
    protected IConfigurationSettings m_settings;
    /**
     * Counters are atomic, and the subclass builders let a caller supply them; m_reportIndex holds
     * how many progress intervals have already been logged.
     */
    protected AtomicLong m_count = new AtomicLong(0);
    protected AtomicLong m_size = new AtomicLong(0);
    protected Instant m_start = Instant.now();
    protected AtomicLong m_reportIndex = new AtomicLong(0);
    protected AtomicLong m_fileErrorCounter = new AtomicLong(0);

    /**
     * Detail rows are capped by getErrorDetailLimit, while m_fileErrorCounter counts every error,
     * including those past the cap.
     */
    protected List<FileCopyError> m_filesWithProblems = new ArrayList<>();

    protected AbstractIncrementalCopyVisitor() {
    }

    protected AbstractIncrementalCopyVisitor(Path source, Path destination, IConfigurationSettings settings) {
        this.m_source = source;
        this.m_destination = destination;
        this.m_settings = settings;
    }

    @Override
    public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attributes) {
        // e.g. source /s, destination /d: dir /s/a/b maps to /d/a/b, and the root /s maps to /d
        // itself.
        final Path newdir = m_destination.resolve(m_source.relativize(dir));
        try {
            // Files.copy on a directory creates only an empty directory, so its parent must exist
            // first; a destination directory left by copyInternal or an earlier run raises
            // FileAlreadyExistsException, which counts as success.
            Files.createDirectories(newdir.getParent());
            Files.copy(dir, newdir, COPY_OPTIONS);
        } catch (FileAlreadyExistsException x) {
            // ignore
            LOGGER.debug("Directory already exists: {}", newdir.toString());
        } catch (IOException x) {
            LOGGER.error("Encountered a problem processing " + dir.toFile().getAbsolutePath(), x);
            logFileError(dir, x);
            // Nothing below a directory that could not be created can be copied, so the subtree is
            // skipped instead of failing once per child.
            return FileVisitResult.SKIP_SUBTREE;
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attributes) {
        if (DataEngineDataFilterUtil.excludeFromBackup(file.toFile())) {
            LOGGER.debug("Skipping backup for {}", file.toAbsolutePath().toString());
        } else {
            final Path destinationFile = m_destination.resolve(m_source.relativize(file));
            try {
                // A file already at the target is left as is but still counted, so after a rerun
                // size and count cover the whole tree, not just bytes written this time.
                copyFileIfNotExists(file, destinationFile);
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

    @Override
    public FileVisitResult postVisitDirectory(final Path dir, IOException ex) {
        // ex is non-null when the directory could not be fully read; its timestamp is then left
        // alone.
        if (ex == null) {
            final Path newdir = m_destination.resolve(m_source.relativize(dir));
            try {
                // Set after the children, since adding entries to the new directory changes its
                // modified time and would undo what COPY_ATTRIBUTES copied.
                FileTime time = Files.getLastModifiedTime(dir);
                Files.setLastModifiedTime(newdir, time);
            } catch (IOException x) {
                LOGGER.error("Encountered a problem updating the last modified time on " +
                             newdir.toFile().getAbsolutePath(), x);
                logFileError(newdir, x);
            }
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException ex) {
        if (ex instanceof FileSystemLoopException) {
            LOGGER.error("A cycle was detected in the filesystem at " + file.toFile().getAbsolutePath(), ex);
            logFileError(file, ex);
        } else {
            LOGGER.error("Encountered a problem copying {}, adding file to list.",
                         file.toFile().getAbsolutePath());
            logFileError(file, ex);
        }
        return FileVisitResult.CONTINUE;
    }

    public DirectoryCopyResult getCopyInfo() {
        return new DirectoryCopyResult(m_source, m_destination, m_size.get(), m_count.get(),
                                       m_filesWithProblems, m_fileErrorCounter.get());
    }

    @VisibleForTesting
    void report() {
        // Whole intervals of the configured decimal gigabytes copied so far: with 10,
        // 25,000,000,000 bytes gives index 2. One large file crossing several intervals logs one
        // line, and a zero setting makes this division throw ArithmeticException.
        long currIndex = m_size.get() / (getProgressLogFrequencyGb() * 1000000000L);
        if (currIndex > m_reportIndex.get()) {
            m_reportIndex.set(currIndex);
            final Duration elapsed = Duration.between(m_start, Instant.now());
            LOGGER.info("Data engine database copy in-progress (elapsed: {}, bytes: {}, files: {}, errors: {})",
                getFormattedDuration(elapsed), m_size.get(), m_count.get(), m_fileErrorCounter.get());
        }
    }

    @VisibleForTesting
    void logFileError(Path file, Exception e) {
        if (file == null) {
            throw new IllegalArgumentException("File argument is required.");
        }
        // Rows are added while the list holds no more than the limit, so a limit of 5 keeps up to
        // 6 rows; later errors are only counted.
        if (m_filesWithProblems.size() <= getErrorDetailLimit()) {
            FileCopyError row = new FileCopyError(file.toFile(), e);
            m_filesWithProblems.add(row);
        }
        // With a frequency of 100 the running total is logged at the 100th, 200th and later
        // errors.
        if (m_fileErrorCounter.incrementAndGet() % getFileErrorLogFrequency() == 0) {
            LOGGER.error("Count of file copy errors: {}", m_fileErrorCounter.get());
        }
    }

    @VisibleForTesting
    void copyFileIfNotExists(Path source, Path target) throws IOException {
        // Only existence is checked; a target differing from its source in size or time is not
        // copied again.
        if (!target.toFile().exists()) {
            Files.createDirectories(target.getParent());
            Files.copy(source, target, COPY_OPTIONS);
        }
    }

    @VisibleForTesting
    String getFormattedDuration(Duration duration) {
        if (duration == null) {
            throw new IllegalArgumentException("duration is a required argument.");
        }
        // e.g. 3,723,004 ms formats as 01:02:03.004.
        return DurationFormatUtils.formatDuration(duration.toMillis(), DURATION_FORMAT);
    }

    /**
     * Each getter queries m_settings on every call, so m_settings must be set before the walk
     * starts.
     */
    int getFileErrorLogFrequency() {
        return m_settings.getInteger(FILE_ERROR_LOG_FREQUENCY_KEY);
    }

    int getProgressLogFrequencyGb() {
        return m_settings.getInteger(PROGRESS_LOG_FREQUENCY_GB_KEY);
    }

    int getErrorDetailLimit() {
        return m_settings.getInteger(ERROR_DETAIL_LIMIT_KEY);
    }

}
