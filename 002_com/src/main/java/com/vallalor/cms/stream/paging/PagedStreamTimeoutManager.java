package com.vallalor.cms.stream.paging;

import com.vallalor.cms.stream.IPagedStreamManager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closes the streams of another {@link IPagedStreamManager} that have not been read for longer
 * than the timeout, so abandoned downloads free their files. Expired streams are closed whenever
 * the manager is used.
 */
public class PagedStreamTimeoutManager<T> implements IPagedStreamManager<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PagedStreamTimeoutManager.class);

    private final IPagedStreamManager<T> m_delegate;
    private final Duration m_timeout;
    private final Map<String, Instant> m_lastUse = new ConcurrentHashMap<>();

    public PagedStreamTimeoutManager(IPagedStreamManager<T> delegate, Duration timeout) {
        m_delegate = delegate;
        m_timeout = timeout;
    }

    private void closeExpired() {
        final Instant oldest = Instant.now().minus(m_timeout);
        m_lastUse.forEach((token, lastUse) -> {
            if (lastUse.isBefore(oldest)) {
                try {
                    close(token);
                } catch (IOException e) {
                    LOGGER.warn("Could not close the expired stream {}", token, e);
                }
            }
        });
    }

    @Override
    public String open(File file, boolean deleteOnClose, boolean closeAfterLastPage) throws IOException {
        closeExpired();
        final String token = m_delegate.open(file, deleteOnClose, closeAfterLastPage);
        m_lastUse.put(token, Instant.now());
        return token;
    }

    @Override
    public boolean hasNextPage(String token) {
        closeExpired();
        final boolean hasNext = m_delegate.hasNextPage(token);
        if (!hasNext && token != null) {
            m_lastUse.remove(token);
        }
        return hasNext;
    }

    @Override
    public T nextPage(String token) throws IOException {
        closeExpired();
        m_lastUse.replace(token, Instant.now());
        return m_delegate.nextPage(token);
    }

    @Override
    public void close(String token) throws IOException {
        if (token != null) {
            m_lastUse.remove(token);
        }
        m_delegate.close(token);
    }
}
