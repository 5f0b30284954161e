package com.vallalor.cms.stream;

import java.io.File;
import java.io.IOException;

/**
 * Hands out a file page by page across calls: {@link #open} gives a token, by which the pages are
 * then read until none is left and the stream is closed.
 *
 * @param <T> the type of a page
 */
public interface IPagedStreamManager<T> {

    /**
     * @param deleteOnClose    delete the file when the stream is closed
     * @param closeAfterLastPage close the stream as soon as its last page has been read
     * @return the token of the new stream
     */
    String open(File file, boolean deleteOnClose, boolean closeAfterLastPage) throws IOException;

    /** False also for an unknown or closed token. */
    boolean hasNextPage(String token);

    T nextPage(String token) throws IOException;

    /** Closes the stream; an unknown or closed token is ignored. */
    void close(String token) throws IOException;
}
