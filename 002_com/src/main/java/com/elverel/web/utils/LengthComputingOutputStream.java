package com.elverel.web.utils;

import java.io.OutputStream;

/**
 * An output stream that keeps nothing and only counts the bytes written to it.
 */
public class LengthComputingOutputStream extends OutputStream {
    private int m_length;

    @Override
    public void write(int b) {
        m_length++;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }
        m_length += len;
    }

    public int lengthWritten() {
        return m_length;
    }
}
