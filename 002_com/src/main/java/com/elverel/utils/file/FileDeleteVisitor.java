/*
 * Its callbacks follow the file visitor contract of Files.walkFileTree. visitFile removes each
 * file modified before the cutoff unless it is in the keep set. postVisitDirectory runs after a
 * directory's entries and removes the directory if nothing is left in it. Because directories come
 * after their contents, nested empty folders are removed bottom-up in a single walk. The counters
 * accumulate across all callbacks, and results() reports them.
 */
package com.elverel.utils.file;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Collections;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Walks a directory tree and deletes the files last modified before a cutoff, except those to
 * keep, then the directories left empty below the root. Failures are counted and logged, and the
 * walk goes on.
 */
public class FileDeleteVisitor extends SimpleFileVisitor<Path>
{
    protected final Logger m_logger = LoggerFactory.getLogger(getClass());
    protected final Path m_root;
    protected final FileTime m_olderThan;
    private final Set<String> m_filesToKeep;

    /**
     * These are running totals. Nothing resets them, so a second walk with the same visitor adds
     * to the first walk's figures.
     */
    protected int m_deletedFiles;
    protected int m_deletedDirectories;
    protected long m_deletedBytes;
    protected int m_keptFiles;
    protected int m_errorCount;

    public FileDeleteVisitor(Path root, FileTime olderThan)
    {
        this(root, olderThan, Collections.emptySet());
    }

    /**
     * @param filesToKeep files never deleted, named by file name or by path relative to the root
     */
    public FileDeleteVisitor(Path root, FileTime olderThan, Set<String> filesToKeep)
    {
        m_root = root;
        m_olderThan = olderThan;
        m_filesToKeep = filesToKeep;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
    {
        // A file modified exactly at the cutoff is kept, because only times strictly before
        // m_olderThan go on to deletion.
        if (isToKeep(file) || attrs.lastModifiedTime().compareTo(m_olderThan) >= 0)
        {
            m_keptFiles++;
            return FileVisitResult.CONTINUE;
        }
        try
        {
            // The size comes from the attributes taken during the walk, read before the file is
            // gone. It is added to the total only once the delete succeeds.
            long size = attrs.size();
            Files.delete(file);
            m_deletedFiles++;
            m_deletedBytes += size;
        }
        catch (IOException e)
        {
            m_errorCount++;
            m_logger.warn("Failed to delete {}", file, e);
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc)
    {
        m_errorCount++;
        m_logger.warn("Cannot visit {}", file, exc);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException
    {
        // A non-null exc means the directory's entries could not all be visited, so the directory
        // is not considered for deletion.
        if (exc != null)
        {
            m_errorCount++;
            m_logger.warn("Failed to list {}", dir, exc);
            return FileVisitResult.CONTINUE;
        }
        // The root itself is never removed, even when the walk leaves it empty.
        if (dir.equals(m_root))
        {
            return FileVisitResult.CONTINUE;
        }
        try (java.util.stream.Stream<Path> entries = Files.list(dir))
        {
            // Kept files, newer files and subdirectories that could not be removed all leave
            // entries behind, and any one of them keeps the directory.
            if (entries.findAny().isPresent())
            {
                return FileVisitResult.CONTINUE;
            }
        }
        try
        {
            Files.delete(dir);
            m_deletedDirectories++;
        }
        catch (IOException e)
        {
            m_errorCount++;
            m_logger.warn("Failed to delete directory {}", dir, e);
        }
        return FileVisitResult.CONTINUE;
    }

    private boolean isToKeep(Path file)
    {
        if (m_filesToKeep.isEmpty())
        {
            return false;
        }
        // Separators become "/" so keep entries are written one way on every platform. With root
        // /data, the file /data/logs/app.log is matched by "app.log" or by "logs/app.log". A bare
        // name matches a file of that name in any directory.
        String relative = m_root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
        return m_filesToKeep.contains(file.getFileName().toString()) || m_filesToKeep.contains(relative);
    }

    public String results()
    {
        return String.format("Deleted %d files (%d bytes) and %d directories under %s; kept %d files; %d errors",
                m_deletedFiles, m_deletedBytes, m_deletedDirectories, m_root, m_keptFiles, m_errorCount);
    }
}
