package com.elverel.domain.fileupload.appenders;

import com.elverel.domain.exception.FileUploadException;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Objects;

/*
 * Encapsulates the logic required to acquire and release a lock on a given file. This class implements
 * {@link Closeable} which allows you to use it in try-with-resources.
 */
final class ExclusiveFileLock implements Closeable {
    private final FileLock m_lock;

    public ExclusiveFileLock(RandomAccessFile randomAccessFile) throws IOException {
        Objects.requireNonNull(randomAccessFile, "randomAccessFile cannot be null.");
        try {
            // tryLock returns null when another process holds the lock, and it throws
            // OverlappingFileLockException when this JVM already holds one. Both cases become
            // concurrent_write, so two writers never touch the file at once.
            m_lock = randomAccessFile.getChannel().tryLock();
        } catch (IOException | OverlappingFileLockException ex) {
            throw new FileUploadException("errors.upload.concurrent_write", ex);
        }
        if (m_lock == null) {
            throw new FileUploadException("errors.upload.concurrent_write");
        }
    }

    @Override
    public void close() throws IOException {
        // The appender's nested try-with-resources releases this lock before the file is closed.
        m_lock.release();
    }
}
