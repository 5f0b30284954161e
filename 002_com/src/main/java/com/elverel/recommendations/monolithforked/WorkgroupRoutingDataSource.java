/*
 * Routes database connections by the "pgsql.host" value in connections.properties. init starts a
 * file watcher on that file, registers a reload listener and stores the current host in a shared
 * atomic reference. Each routing lookup reads that reference, and each reload overwrites it and
 * tells an optional reroute listener.
 */
package com.elverel.recommendations.monolithforked;

import com.vallalor.crypto.util.NoOpConfigurationCryptoProvider;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class WorkgroupRoutingDataSource extends
        AbstractRoutingDataSource {
    private static Logger s_logger = LoggerFactory.getLogger(WorkgroupRoutingDataSource.class);
    private static final String CONNECTIONS_PROPERTIES = "connections.properties";

    private FileWatcherAppImpl m_fileWatcherAppImpl;
    private AtomicReference<String> m_primaryHostName;
    /**
     * Optional; it stays null until setListener is called, and reloads then notify no one.
     */
    private IDataSourceRerouteListener m_listener = null;

    @PostConstruct
    public void init() throws IOException {
        m_fileWatcherAppImpl =
                new FileWatcherAppImpl(new NoOpConfigurationCryptoProvider(), Arrays.asList(CONNECTIONS_PROPERTIES));
        m_fileWatcherAppImpl.setReloadListener(new ConnectionsReloadListener());
        m_fileWatcherAppImpl.init();
        m_primaryHostName = new AtomicReference<String>();
        m_primaryHostName.set(m_fileWatcherAppImpl.getString("pgsql.host"));
    }

    void setListener(IDataSourceRerouteListener listener) {
        m_listener = listener;
    }

    @PreDestroy
    public void close() throws IOException {
        // The watcher is null if init never ran or failed before assigning it.
        if (m_fileWatcherAppImpl != null) {
            m_fileWatcherAppImpl.close();
        }
    }

    @Override
    protected Object determineCurrentLookupKey() {
        // The parent class matches this host name against its configured target data sources to
        // pick a connection pool.
        return m_primaryHostName.get();
    }

    private class ConnectionsReloadListener implements IConfigReloadListener {

        @Override
        public void configFileReloaded(Path configFile) {
            m_primaryHostName.set(m_fileWatcherAppImpl.getString("pgsql.host"));
            // The AtomicReference prints its current value, so the new host name is logged.
            s_logger.info(String.format("Switched datasource lookup key to %s", m_primaryHostName));

            if (m_listener != null) {
                m_listener.reroutedTo(m_primaryHostName.get());
            }
        }

    }
}
