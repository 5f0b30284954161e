/*
 * Writes one chunk of an upload into a file at a byte offset while holding an exclusive file lock.
 * When a checksum is supplied, the bytes are hashed as they stream. Afterwards the digest is
 * compared, the written span is logged, and the data is forced to disk. Any I/O or upload failure
 * truncates the file back to the offset and then rethrows.
 */
package com.elverel.domain.fileupload.appenders;

import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.exception.FileUploadException;
import com.elverel.domain.fileupload.IFileUploadService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultUploadAppender implements IUploadAppender {
    private final Logger m_logger = LoggerFactory.getLogger(DefaultUploadAppender.class);

    private final int m_readBufferSize;
    private final int m_writeBufferSize;

    @Autowired
    public DefaultUploadAppender(final IAppConfig appConfig) {
        this(
            getReadBufferSizeFromAppConfig(appConfig),
            getWriteBufferSizeFromAppConfig(appConfig)
        );
    }

    private DefaultUploadAppender(int readBufferSize, int writeBufferSize) {
        m_readBufferSize = readBufferSize;
        m_writeBufferSize = writeBufferSize;
    }

    @Override
    public void append(File file, long offset, InputStream inputStream, Optional<IFileUploadService.IUploadChecksum> uploadChecksum) throws IOException {
        // Mode "rw" creates a missing file. The lock's try block ends first, so the lock is
        // released before the file closes.
        try (final RandomAccessFile outputFile = new RandomAccessFile(file, "rw")) {
            // If another holder has the file locked, this fails at once with a concurrent-write
            // upload exception instead of waiting.
            try (final ExclusiveFileLock lock = new ExclusiveFileLock(outputFile)) {
                if (offset > 0) {
                    outputFile.seek(offset);
                }

                try {
                    // The hasher is null when no checksum is given. An unsupported algorithm
                    // throws here, before any bytes are written.
                    final Hasher hasher = createHasherForChecksum(uploadChecksum);

                    streamBytesFromInputToFile(inputStream, outputFile, hasher);

                    if (uploadChecksum.isPresent()) {
                        String computedHash = hasher.hash().toString();
                        String checksum = uploadChecksum.get().getChecksum();

                        // Guava prints the digest as lowercase hex, so comparing without case also
                        // accepts an uppercase checksum.
                        if (!checksum.equalsIgnoreCase(computedHash)) {
                            throw new FileUploadException("errors.upload.integrity_check");
                        }
                    }

                    // Example: with offset 1000, writing 500 bytes leaves the pointer at 1500, so
                    // 500 is logged.
                    long totalBytesWritten = outputFile.getFilePointer() - offset;
                    m_logger.info("Wrote {} bytes into {} starting from {} and ending at {}.",
                                  totalBytesWritten, file.getAbsolutePath(), offset, outputFile.getFilePointer());

                    try {
                        // A sync failure becomes an upload exception, which the handler below
                        // truncates and rethrows like any other failure.
                        outputFile.getFD().sync();
                    } catch (IOException ex) {
                        m_logger.error("Error while flushing file buffers during upload. ", ex);
                        throw new FileUploadException("errors.upload.sync", ex);
                    }
                } catch (IOException | FileUploadException e) {
                    // This runs while the file and lock are still open, so the truncation happens
                    // under the lock.
                    m_logger.info("Due to error {} with message \"{}\", we're resetting file {} from length {} back to the offset {}.",
                            e.getClass().getSimpleName(), e.getMessage(), file.getAbsolutePath(), outputFile.length(), offset);
                    //Truncate the file back to the offset.
                    if (outputFile.length() > offset) {
                        // The file is only shrunk; for example, length 1500 with offset 1000 is
                        // cut back to 1000.
                        outputFile.setLength(offset);
                    }
                    throw e;
                }
            }
        } catch (final IOException ex) {
            // IOExceptions from opening, locking, streaming or truncating all leave as
            // FileUploadException. The multi-catch above means FileUploadException is not an
            // IOException, so it passes through here unchanged.
            m_logger.error("Error reading from client or writing to the uploaded file.");
            throw new FileUploadException("errors.upload.read_or_write", ex);
        }
    }

    private Hasher createHasherForChecksum(Optional<IFileUploadService.IUploadChecksum> uploadChecksum) {
        if (uploadChecksum.isPresent()) {
            IFileUploadService.SupportedChecksumHashAlgorithm checksumHashAlgorithm = uploadChecksum.get().getChecksumHashAlgorithm();
            switch(checksumHashAlgorithm) {
                case MD5:
                    return Hashing.md5().newHasher();
                case SHA256:
                    return Hashing.sha256().newHasher();
                default:
                    throw new FileUploadException("errors.upload.integrity_check");
            }
        } else {
            return null;
        }
    }

    /**
     * Only the bytesRead slice is written and hashed, so a short read never adds stale buffer
     * bytes. The final flush must happen before the caller reads the file pointer.
     */
    private void streamBytesFromInputToFile(InputStream inputStream, RandomAccessFile outputFile, Hasher hasher)
        throws IOException {
        final BufferedOutputStream outputStream = createBufferedOutputStream(outputFile);
        byte[] inputBuffer = new byte[m_readBufferSize];
        int bytesRead;

        while ((bytesRead = inputStream.read(inputBuffer)) > -1) {
            outputStream.write(inputBuffer, 0, bytesRead);
            if (hasher != null) {
                hasher.putBytes(inputBuffer, 0, bytesRead);
            }
        }

        outputStream.flush();
    }

    /**
     * The channel shares its position with the RandomAccessFile, so writes start at the seeked
     * offset.
     */
    private BufferedOutputStream createBufferedOutputStream(RandomAccessFile outputFile) {
        final WritableByteChannel outputFileChannel = outputFile.getChannel();
        final OutputStream outputFileStream = Channels.newOutputStream(outputFileChannel);

        return new BufferedOutputStream(outputFileStream, m_writeBufferSize);
    }

    private static int getWriteBufferSizeFromAppConfig(final IAppConfig appConfig) {
        return appConfig.getInt("wgserver.file_uploads.write_buffer_size");
    }

    private static int getReadBufferSizeFromAppConfig(final IAppConfig appConfig) {
        return appConfig.getInt("wgserver.file_uploads.read_buffer_size");
    }
}
