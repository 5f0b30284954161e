/*
 * Splits an InputStream into ByteString chunks of at most chunkSize bytes. The constructor reads
 * the first chunk ahead, and each next() copies the buffered bytes and then reads the following
 * chunk, so hasNext() only checks the last read count. A read IOException ends iteration without
 * throwing and is kept for getError(), which callers can inspect after iterating.
 */
package com.elverel.domain.content.datasources.tdsservice.utils;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ByteStringIterator implements Iterator<ByteString> {

    private final InputStream m_inputStream;
    private final int m_chunkSize;
    private byte[] m_buffer;

    private int m_bytesRead;
    private @Nullable IOException m_error;

    public ByteStringIterator(InputStream inputStream, int chunkSize) {
        this.m_bytesRead = -1;
        this.m_inputStream = inputStream;
        this.m_chunkSize = chunkSize;

        m_buffer = new byte[m_chunkSize];
        m_error = null;

        readChunk();
    }

    @Override
    public boolean hasNext() {
        // A count of -1, from end of stream or a failed read, ends iteration, and so does 0.
        return m_bytesRead > 0;
    }

    @Override
    public ByteString next() {
        // The copy is needed because readChunk() overwrites the same buffer right after.
        ByteString nextByteString = ByteString.copyFrom(m_buffer, 0, m_bytesRead);
        readChunk();

        return nextByteString;
    }

    @Nonnull
    public Optional<IOException> getError() {
        return Optional.ofNullable(m_error);
    }

    private void readChunk() {
        try {
            m_bytesRead = m_inputStream.read(m_buffer, 0, m_chunkSize);
        } catch (IOException e) {
            // Forces hasNext() to false so the failure ends iteration like end of stream.
            m_bytesRead = -1;
            m_error = e;
        }
    }
}
