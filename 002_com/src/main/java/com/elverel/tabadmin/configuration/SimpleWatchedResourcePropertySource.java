/*
 * Serves the properties of one resource and reloads them whenever the resource's last-modified
 * time differs from the one recorded at the last successful load. Every lookup goes through
 * current(), which checks the time, reloads under a lock when it has changed, and keeps the
 * previous values when the file is gone or cannot be read.
 */
package com.elverel.tabadmin.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.io.Resource;

/**
 * The properties of a file, read again whenever the file has changed since it was last read, so
 * that the watchers of the configuration see the new values.
 */
public class SimpleWatchedResourcePropertySource extends EnumerablePropertySource<Resource> {
    private static final Logger s_logger = LoggerFactory.getLogger(SimpleWatchedResourcePropertySource.class);

    private volatile Properties m_properties = new Properties();
    private volatile long m_lastModified = Long.MIN_VALUE;

    public SimpleWatchedResourcePropertySource(Resource resource) throws IOException {
        super(resource.getDescription(), resource);
        m_properties = load();
    }

    @Override
    public String[] getPropertyNames() {
        return current().stringPropertyNames().toArray(new String[0]);
    }

    @Override
    public boolean containsProperty(String name) {
        return current().containsKey(name);
    }

    @Override
    public Object getProperty(String name) {
        return current().getProperty(name);
    }

    private Properties current() {
        try {
            // The check outside the lock keeps lookups lock-free while the file is unchanged. The
            // check inside makes several threads that see a change at once reload it only once.
            if (getSource().exists() && getSource().lastModified() != m_lastModified) {
                synchronized (this) {
                    if (getSource().lastModified() != m_lastModified) {
                        m_properties = load();
                    }
                }
            }
        } catch (IOException e) {
            // m_lastModified stays unchanged here, so the next lookup tries the read again.
            s_logger.warn("Cannot read {} again; keeping the values read before.", getSource().getDescription(), e);
        }
        return m_properties;
    }

    private Properties load() throws IOException {
        Properties properties = new Properties();
        // The time is taken before the stream is read. A write during the read then leaves a newer
        // time on disk, and the next lookup reloads again.
        long lastModified = getSource().lastModified();
        try (InputStream in = getSource().getInputStream()) {
            properties.load(in);
        }
        m_lastModified = lastModified;
        return properties;
    }
}
