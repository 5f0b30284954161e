package com.elverel.domain.export.util;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.io.IOUtils;

/**
 * A reader that returns the contents of several child readers in strict sequence.
 * Once a child reader is exhausted, we move on to the next child.
 *
 */
public class SequenceReader extends Reader {

  private final Reader[] m_readers;
  private int m_currReaderIndex = 0;
  
  /**
   * Constructs this reader as a sequence of the child underlying readers
   */
  public SequenceReader(Reader... readers) {
    m_readers = readers;
  }

  @Override
  public int read(char[] cbuf, int off, int len) throws IOException {
    int readSoFar = 0;
    // Keeps reading across children until the buffer is full or all are exhausted, so one call may
    // span several children.
    while (readSoFar < len && m_currReaderIndex < m_readers.length) {
      Reader r = m_readers[m_currReaderIndex];
      
      int leftToRead = len - readSoFar;
      int readJustNow = r.read(cbuf, off + readSoFar, leftToRead);

      if (readJustNow != -1) {
        readSoFar += readJustNow;
      }

      // A short read does not mean the child is exhausted; only end of stream does.
      if (readJustNow == -1) {
        m_currReaderIndex++;
      }
    }

    // End of stream is reported only when nothing was read and every child is done; a zero-length
    // request returns 0.
    if (len > 0 && readSoFar == 0 && m_currReaderIndex == m_readers.length) {
      return -1;
    }

    return readSoFar;
  }

  @Override
  public boolean markSupported() {
    return false;
  }

  @Override
  public void reset() throws IOException {
    m_currReaderIndex = 0;
    for (Reader r : m_readers) {
      r.reset();
    }
  }

  /**
   * Closes all underlying readers.
   */
  @Override
  public void close() {
    for (Reader r : m_readers) {
      // Failures are swallowed so every child still gets closed.
      IOUtils.closeQuietly(r);
    }
  }
}
