/*
 * Hands out random tokens for opened files and serves each file back as successive pages of at
 * most the page size, each turned into the caller's page type by the page creator. open registers
 * an OpenStream under a new token in a concurrent map. hasNextPage peeks one byte to see whether
 * data remains. nextPage fills a buffer and, for streams opened to close after their last page,
 * closes the stream as soon as the peek finds the end. close removes the token and closes the
 * input, deleting the file when that was asked for at open.
 */
package com.vallalor.cms.stream.paging;

import com.vallalor.cms.stream.IPagedStreamManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link IPagedStreamManager} over open files, read in pages of a fixed size (1 MiB unless given).
 */
public class PagedStreamManager<T> implements IPagedStreamManager<T> {
    public static final int DEFAULT_PAGE_SIZE = 1024 * 1024;

    private final IPageCreator<T> m_pageCreator;
    private final int m_pageSize;
    /**
     * Keyed by the token that open returns; an entry leaves only through close, called either
     * directly or from nextPage.
     */
    private final Map<String, OpenStream> m_streams = new ConcurrentHashMap<>();

    private static final class OpenStream {
        private final File m_file;
        private final PushbackInputStream m_input;
        private final boolean m_deleteOnClose;
        private final boolean m_closeAfterLastPage;

        private OpenStream(File file, boolean deleteOnClose, boolean closeAfterLastPage) throws IOException {
            m_file = file;
            // A pushback capacity of one byte is exactly what atEnd needs to put back the single
            // byte it reads.
            m_input = new PushbackInputStream(new FileInputStream(file), 1);
            m_deleteOnClose = deleteOnClose;
            m_closeAfterLastPage = closeAfterLastPage;
        }

        /**
         * Peeks by reading one byte and unreading it, so the next page still starts at that byte;
         * at end of file nothing was read, so nothing needs to be put back.
         */
        private boolean atEnd() throws IOException {
            final int next = m_input.read();
            if (next < 0) {
                return true;
            }
            m_input.unread(next);
            return false;
        }

        private void close() throws IOException {
            try {
                m_input.close();
            } finally {
                // Inside finally, so the file is deleted even when closing the input throws;
                // deleteIfExists treats an already missing file as no error.
                if (m_deleteOnClose) {
                    Files.deleteIfExists(m_file.toPath());
                }
            }
        }
    }

    public PagedStreamManager(IPageCreator<T> pageCreator) {
        this(pageCreator, DEFAULT_PAGE_SIZE);
    }

    public PagedStreamManager(IPageCreator<T> pageCreator, int pageSize) {
        // A zero or negative size would leave nextPage no valid buffer to fill, so it is rejected
        // here.
        if (pageSize <= 0) {
            throw new IllegalArgumentException("page size must be positive: " + pageSize);
        }
        m_pageCreator = pageCreator;
        m_pageSize = pageSize;
    }

    @Override
    public String open(File file, boolean deleteOnClose, boolean closeAfterLastPage) throws IOException {
        final String token = UUID.randomUUID().toString();
        m_streams.put(token, new OpenStream(file, deleteOnClose, closeAfterLastPage));
        return token;
    }

    @Override
    public boolean hasNextPage(String token) {
        // An unknown or already closed token reads as having no more pages rather than failing.
        final OpenStream stream = token == null ? null : m_streams.get(token);
        if (stream == null) {
            return false;
        }
        try {
            return !stream.atEnd();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public T nextPage(String token) throws IOException {
        final OpenStream stream = token == null ? null : m_streams.get(token);
        if (stream == null) {
            throw new NoSuchElementException("No open stream for token " + token);
        }
        // A new array for each page, so a page creator that keeps the array does not see it
        // overwritten by the next page's read.
        final byte[] buffer = new byte[m_pageSize];
        final InputStream input = stream.m_input;
        int length = 0;
        int read;
        // Loops because one read may return fewer bytes than asked; it stops when the page is full
        // or read returns -1 at end of file. With a page size of 1024, a 2500-byte file yields
        // pages of 1024, 1024 and 452 bytes, and a call after the end yields a page of length 0.
        while (length < m_pageSize && (read = input.read(buffer, length, m_pageSize - length)) > 0) {
            length += read;
        }
        final T page = m_pageCreator.createPage(buffer, length);
        // Checked only after the page is made: the stream closes right after its last page, so
        // hasNextPage then returns false and nextPage throws NoSuchElementException for that
        // token.
        if (stream.m_closeAfterLastPage && stream.atEnd()) {
            close(token);
        }
        return page;
    }

    @Override
    public void close(String token) throws IOException {
        // remove makes repeated closes harmless: a second call with the same token finds nothing
        // and does nothing.
        final OpenStream stream = token == null ? null : m_streams.remove(token);
        if (stream != null) {
            stream.close();
        }
    }
}
