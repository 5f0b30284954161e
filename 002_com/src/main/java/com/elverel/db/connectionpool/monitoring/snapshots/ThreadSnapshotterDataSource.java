/*
 * Wraps a data source and, on each successful getConnection, records the acquiring thread's name,
 * the time and its stack in a map that all instances share, keyed by the returned connection. A
 * record stays until deregisterConnectionHoldingThread is called with that same connection.
 * getSnapshots and logConnectionHolders therefore show the connections acquired and not yet
 * deregistered.
 */
package com.elverel.db.connectionpool.monitoring.snapshots;

import com.elverel.db.datasource.db.CloseableDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pool monitoring that takes a snapshot of the thread and stack that acquired each pooled
 * connection, so the holders of an exhausted pool can be logged.
 */
public class ThreadSnapshotterDataSource extends CloseableDataSource
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ThreadSnapshotterDataSource.class);

    /** Who took a connection, when, and from where. */
    public static final class Snapshot
    {
        private final String m_threadName;
        private final long m_acquiredAtMillis;
        private final StackTraceElement[] m_stack;

        Snapshot(String threadName, long acquiredAtMillis, StackTraceElement[] stack)
        {
            m_threadName = threadName;
            m_acquiredAtMillis = acquiredAtMillis;
            m_stack = stack;
        }

        public String getThreadName()
        {
            return m_threadName;
        }

        public long getAcquiredAtMillis()
        {
            return m_acquiredAtMillis;
        }

        @Override
        public String toString()
        {
            // Writes the name and acquisition millis, then one "\n\tat " line per frame, e.g.
            // "worker-3 since 1000:\n\tat A.b(A.java:7)".
            return m_threadName + " since " + m_acquiredAtMillis + ":\n\tat "
                + Arrays.stream(m_stack).map(String::valueOf).collect(Collectors.joining("\n\tat "));
        }
    }

    /**
     * Static, so every instance feeds one map; ConcurrentHashMap lets acquiring, releasing and
     * logging threads use it at once. Keys match by the connection's equals and hashCode.
     */
    private static final Map<Connection, Snapshot> s_snapshots = new ConcurrentHashMap<>();

    public ThreadSnapshotterDataSource(CloseableDataSource dataSource)
    {
        // Closing this wrapper runs the wrapped source's close, and CloseableDataSource runs it at
        // most once.
        super(dataSource, dataSource::close);
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        // Registration happens only after the delegate returns, so a failed acquire throws before
        // any snapshot exists.
        return register(super.getConnection());
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException
    {
        return register(super.getConnection(username, password));
    }

    private static Connection register(Connection connection)
    {
        Thread thread = Thread.currentThread();
        // Taken on the acquiring thread, so the stack shows the call path that asked for the
        // connection.
        s_snapshots.put(connection, new Snapshot(thread.getName(), System.currentTimeMillis(), thread.getStackTrace()));
        return connection;
    }

    public static void deregisterConnectionHoldingThread(Connection connection)
    {
        // A repeated deregistration, or one for a connection not acquired here, finds nothing and
        // only logs at debug.
        if (s_snapshots.remove(connection) == null)
        {
            S_LOGGER.debug("No snapshot was taken for the connection");
        }
    }

    /** The snapshots of the connections held now. */
    public static Map<Connection, Snapshot> getSnapshots()
    {
        // A read-only live view that changes as connections are registered and removed.
        return Collections.unmodifiableMap(s_snapshots);
    }

    /** Logs who holds the pool's connections. */
    public static void logConnectionHolders()
    {
        // One warning per held connection; nothing is logged when the map is empty.
        s_snapshots.values().forEach(snapshot -> S_LOGGER.warn("Connection held by {}", snapshot));
    }
}
