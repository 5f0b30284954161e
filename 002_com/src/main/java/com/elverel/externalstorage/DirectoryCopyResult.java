/*
 * Holds the outcome of one directory copy: source, destination, bytes and files counted, the
 * detailed error rows, the total error count, and an elapsed time set after construction.
 * IncrementalDirectoryCopier builds it from the visitor's getCopyInfo and then calls setElapsed
 * with the walk's duration.
 */
package com.elverel.externalstorage;

import com.google.common.annotations.VisibleForTesting;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class DirectoryCopyResult {
    @VisibleForTesting static final String DURATION_FORMAT = "HH:mm:ss.SSS";
    private final Path m_source;
    private final Path m_destination;
    private final long m_sizeOfDataCopied;
    private final long m_countOfFilesCopied;
    /**
     * Filled by copying the caller's list in the constructor, so rows the visitor adds later do
     * not appear; getFilesWithProblems returns this list itself.
     */
    private final List<FileCopyError> m_filesWithProblems = new ArrayList<>();
    private final long m_fileErrorCount;
    /**
     * Stays zero until setElapsed is called.
     */
    private Duration m_elapsed = Duration.ofSeconds(0);

    public DirectoryCopyResult(Path source, Path destination, long sizeOfDataCopied, long countOfFilesCopied,
                               List<FileCopyError> filesWithProblems, long fileErrorCount) {
        this.m_source = source;
        this.m_destination = destination;
        this.m_sizeOfDataCopied = sizeOfDataCopied;
        this.m_countOfFilesCopied = countOfFilesCopied;
        this.m_filesWithProblems.addAll(filesWithProblems);
        // May exceed the number of rows, because the visitor caps detail rows but counts every
        // error.
        this.m_fileErrorCount = fileErrorCount;
    }

    public Path getSource() {
        return m_source;
    }

    public Path getDestination() {
        return m_destination;
    }

    public long getSizeOfDataCopied() {
        return m_sizeOfDataCopied;
    }

    public long getCountOfFilesCopied() {
        return m_countOfFilesCopied;
    }

    public void setElapsed(Duration elapsed) {
        m_elapsed = elapsed;
    }

    public Duration getElapsed() {
        return m_elapsed;
    }

    public String getElapsedString() {
        return getFormattedDuration(getElapsed());
    }

    public List<FileCopyError> getFilesWithProblems() {
        return m_filesWithProblems;
    }

    public long getFileErrorCount() {
        return m_fileErrorCount;
    }

    private String getFormattedDuration(Duration duration) {
        // e.g. 3,723,004 ms gives 01:02:03.004; with no day field, hours past 23 keep counting up.
        return DurationFormatUtils.formatDuration(duration.toMillis(), DURATION_FORMAT);
    }

}
