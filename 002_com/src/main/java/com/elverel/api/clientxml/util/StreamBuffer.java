package com.elverel.api.clientxml.util;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

/**
 * FIFO buffer for consuming inputstream data.
 */
public class StreamBuffer
{
    private static final int DEFAULT_CAPACITY = 1024;

    /**
     * Valid bytes occupy m_buffer[m_offset, m_offset + m_length). Every index taken or returned by
     * public methods is relative to m_offset. Reading advances m_offset, so space at the front is
     * reclaimed only by compact, ensureCapacity or insert.
     */
    private byte[] m_buffer;
    private int m_offset;
    private int m_length;

    /**
     * The default capacity is 1024 (bytes)
     */
    public StreamBuffer()
    {
        this(DEFAULT_CAPACITY);
    }

    public StreamBuffer(int capacity)
    {
        // Capacity zero is allowed; the array then grows on the first fill or insert.
        Preconditions.checkArgument(capacity >= 0, "capacity must be non-negative");
        m_buffer = new byte[capacity];
        m_offset = 0;
        m_length = 0;
    }

    /**
     * Get the current length of the buffer
     */
    public int size()
    {
        return m_length;
    }

    int capacity()
    {
        return m_buffer.length;
    }

    /**
     * Read bytes from the given InputStream into the buffer, up to the indicated maximum.
     * Reads until the requested number of bytes have been read, or the end of the stream is reached.
     *
     * If this method returns a value less than bytesToFill, end of file has been reached.
     * Throws IOException if an exception is thrown by the InputStream
     * The bytes are appended to the end of the current contents of the buffer.
     *
     * @param stream The input stream to read from
     * @param bytesToFill The maximum number of bytes to read
     *
     * @return The actual number of bytes read
     */
    public int fillFromStream(final InputStream stream, final int bytesToFill) throws IOException
    {
        Preconditions.checkArgument(bytesToFill > 0, "bytesToFill must be positive");

        // Math.addExact throws ArithmeticException instead of wrapping when the sizes overflow
        // int.
        int newCapacity = Math.addExact(m_length, bytesToFill);
        ensureCapacity(newCapacity);

        // Growing already moves contents to offset 0, so this only triggers when the array is big
        // enough but part of the free space lies before m_offset. For example, capacity 1024,
        // offset 900, length 100 and a fill of 200 need 300 bytes, yet 900 + 300 > 1024, so the
        // data is moved to the front.
        if (Math.addExact(m_offset, newCapacity) > m_buffer.length) {
            compact();
        }

        int bytesRead = ByteStreams.read(stream, m_buffer, m_offset + m_length, bytesToFill);
        m_length += bytesRead;

        return bytesRead;
    }

    /**
     * Insert data into the buffer at the given offset, shifting existing bytes if necessary.
     * Throws if the provided index is out of bounds.
     */
    public void insert(final byte[] bytesToInsert, final int index)
    {
        Preconditions.checkArgument(bytesToInsert != null, "bytesToInsert must be non-null");

        // valid range is [0, m_length]
        Preconditions.checkPositionIndex(index, m_length, "invalid index");

        ensureCapacity(Math.addExact(m_length, bytesToInsert.length));

        // move the data in front of index to the start of the buffer
        System.arraycopy(m_buffer, m_offset, m_buffer, 0, index);
        // shift the data after index to after the inserted bytes
        System.arraycopy(m_buffer, m_offset + index, m_buffer, index + bytesToInsert.length, m_length - index);
        System.arraycopy(bytesToInsert, 0, m_buffer, index, bytesToInsert.length);

        // All three copies write relative to index 0, so the contents now start at the front of
        // the array.
        m_offset = 0;
        m_length += bytesToInsert.length;
    }

    /**
     * Find the first match of the pattern in the buffer.
     *
     * @param pattern The pattern to search for
     * @param startIndex The index of the first value to compare
     * @return The index of the pattern, or -1 if the pattern is not found
     */
    public int indexOf(final byte[] pattern, final int startIndex)
    {
        // startIndex must be below m_length, so calling this on an empty buffer throws
        // IndexOutOfBoundsException rather than returning -1.
        Preconditions.checkArgument(pattern != null, "pattern must be non-null");
        Preconditions.checkArgument(pattern.length > 0, "pattern must contain at least one byte");

        // index of a valid element
        Preconditions.checkElementIndex(startIndex, m_length, "invalid startIndex");

        int matchPos = -1;

        // The bound keeps i + pattern.length within m_length. A pattern longer than the remaining
        // contents skips the loop and returns -1.
        for (int i=startIndex; i < m_length - pattern.length+ 1; ++i) {
            if (matchAt(pattern, i)) {
                matchPos = i;
                break;
            }
        }
        return matchPos;
    }

    /**
     * Matches the pattern at the given offset.
     * If the pattern would extend outside the bounds of the buffer then returns false.
     *
     * @param pattern The pattern to search for
     * @param index The offset to search at
     */
    public boolean matchAt(final byte[] pattern, final int index)
    {
        Preconditions.checkArgument(pattern != null, "pattern must be non-null");
        Preconditions.checkArgument(pattern.length > 0, "pattern must contain at least one byte");

        // index of a valid element
        Preconditions.checkElementIndex(index, m_length, "invalid startIndex");

        if (pattern.length > m_length - index) {
            return false;
        }

        for (int i = 0; i < pattern.length; ++i) {
            // index is logical, so m_offset is added to reach the array position.
            if (m_buffer[index+m_offset+i] != pattern[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     *
     * Attempts to read buffer contents into destBuffer at destOffset.
     * Copies up to bytesToCopy of data into dest and returns the number of bytes copied.
     *
     * @param destBuffer The buffer to fill will buffered bytes
     * @param destOffset The index of first element in the buffer to replace with new data
     * @param bytesToCopy The number of bytes to try and copy
     *
     * @return The actual number of bytes copied
     */
    public int read(final byte[] destBuffer, final int destOffset, final int bytesToCopy)
    {
        Preconditions.checkArgument(destBuffer != null, "destBuffer must be non-null");

        // valid range is [0, destBuffer.length)
        Preconditions.checkElementIndex(destOffset, destBuffer.length, "destOffset is not a valid offset into destBuffer");

        Preconditions.checkArgument(bytesToCopy <= destBuffer.length, "bytesToCopy is larger than the size of destBuffer");

        // Copies fewer bytes than requested when the buffer holds less; an empty buffer copies 0.
        int bytesCopied = Math.min(bytesToCopy, m_length);
        System.arraycopy(m_buffer, m_offset, destBuffer, destOffset, bytesCopied);

        // Consumed bytes leave from the front by advancing m_offset, and the array is never
        // shrunk.
        m_offset += bytesCopied;
        m_length -= bytesCopied;

        return bytesCopied;
    }

    /**
     * Grows to exactly the requested size with no headroom, so each fill that exceeds capacity
     * reallocates.
     */
    private void ensureCapacity(final int capacity)
    {
        if (capacity > m_buffer.length) {
            final byte[] newBuffer = new byte[capacity];
            System.arraycopy(m_buffer, m_offset, newBuffer, 0, m_length);
            m_buffer = newBuffer;
            m_offset = 0;
        }
    }

    private void compact()
    {
        // Nothing needs moving when the contents already start at 0.
        if (m_offset == 0) {
            return;
        }

        System.arraycopy(m_buffer, m_offset, m_buffer, 0, m_length);
        m_offset = 0;
    }
}
