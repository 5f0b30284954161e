/*
 * Wraps a DataSource, forwarding every JDBC call to the delegate, and ties releasing the pool to
 * close(), which runs the closer given at construction. The monitoring wrappers pass the wrapped
 * source's close as their closer. Closing the outermost wrapper therefore closes each one beneath
 * it in turn.
 */
package com.elverel.db.datasource.db;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A data source that is used through its delegate and released by its close action (the pool
 * close and any cleanup that goes with it). Closing twice runs the action once.
 */
public class CloseableDataSource implements DataSource, AutoCloseable
{
    /** Releases the data source. */
    @FunctionalInterface
    public interface ICloser
    {
        void close() throws Exception;
    }

    private final DataSource m_delegate;
    private final ICloser m_closer;
    /**
     * Guarded by this object's lock and set before the closer runs, so a closer that fails is
     * never run again.
     */
    private boolean m_closed;

    public CloseableDataSource(DataSource delegate, ICloser closer)
    {
        m_delegate = delegate;
        m_closer = closer;
    }

    public DataSource getDelegate()
    {
        return m_delegate;
    }

    @Override
    public void close()
    {
        // Only the flag check and set are locked; the closer runs outside the lock, so a
        // concurrent second close returns at once, even before the first has finished.
        synchronized (this)
        {
            if (m_closed)
            {
                return;
            }
            m_closed = true;
        }
        try
        {
            m_closer.close();
        }
        catch (RuntimeException e)
        {
            // Unchecked exceptions pass through unchanged; checked ones, which close() cannot
            // declare, are wrapped in IllegalStateException below.
            throw e;
        }
        catch (Exception e)
        {
            throw new IllegalStateException("failed to close the data source", e);
        }
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        return m_delegate.getConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException
    {
        return m_delegate.getConnection(username, password);
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException
    {
        return m_delegate.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException
    {
        m_delegate.setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException
    {
        m_delegate.setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException
    {
        return m_delegate.getLoginTimeout();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        return m_delegate.getParentLogger();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // This wrapper answers first, so unwrap(CloseableDataSource.class) on a wrapper around
        // another CloseableDataSource returns the outer one; only otherwise is the delegate asked.
        if (iface.isInstance(this))
        {
            return iface.cast(this);
        }
        return m_delegate.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Mirrors unwrap: true when this wrapper is an instance of the type or the delegate
        // reports that it can unwrap it.
        return iface.isInstance(this) || m_delegate.isWrapperFor(iface);
    }
}
