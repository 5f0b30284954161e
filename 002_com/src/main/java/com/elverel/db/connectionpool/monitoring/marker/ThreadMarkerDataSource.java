package com.elverel.db.connectionpool.monitoring.marker;

import com.elverel.db.datasource.db.CloseableDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pool monitoring that marks the threads holding pooled connections: while a thread holds one,
 * its name carries a marker, so thread dumps show who holds the pool's connections.
 */
public class ThreadMarkerDataSource extends CloseableDataSource
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ThreadMarkerDataSource.class);
    static final String MARKER = " [holds db connection]";

    private static final Map<Connection, Thread> s_holders = new ConcurrentHashMap<>();

    public ThreadMarkerDataSource(CloseableDataSource dataSource)
    {
        super(dataSource, dataSource::close);
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        Connection connection = super.getConnection();
        registerConnectionHoldingThread(connection);
        return connection;
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException
    {
        Connection connection = super.getConnection(username, password);
        registerConnectionHoldingThread(connection);
        return connection;
    }

    static void registerConnectionHoldingThread(Connection connection)
    {
        Thread thread = Thread.currentThread();
        s_holders.put(connection, thread);
        if (!thread.getName().endsWith(MARKER))
        {
            thread.setName(thread.getName() + MARKER);
        }
    }

    /** Forgets the holder of the connection and unmarks its thread when it holds no other. */
    public static void deregisterConnectionHoldingThread(Connection connection)
    {
        Thread thread = s_holders.remove(connection);
        if (thread == null)
        {
            S_LOGGER.debug("No holding thread was registered for the connection");
            return;
        }
        if (!s_holders.containsValue(thread) && thread.getName().endsWith(MARKER))
        {
            thread.setName(thread.getName().substring(0, thread.getName().length() - MARKER.length()));
        }
    }

    /** The threads holding connections now, by connection. */
    public static Map<Connection, Thread> getConnectionHoldingThreads()
    {
        return Collections.unmodifiableMap(s_holders);
    }
}
