/*
 * Wraps one pooled JDBC connection for as long as a caller holds it. The clock starts when the
 * wrapper is built. Close ends the hold: it closes the pooled connection, logs the hold time when
 * it reaches the threshold, and then passes the pooled connection to the close hook. Apart from
 * close, unwrap and isWrapperFor, every Connection method forwards unchanged to the delegate, and
 * results such as statements or metadata come back unwrapped. Only the first close does this work;
 * later calls return at once.
 */
package com.elverel.db.datasource.db;

import com.elverel.jdbcquerylogger.QueryLoggingConfiguration;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A pooled connection that is watched while it is held: on close it logs when it was held for
 * longer than the threshold, and runs the close hook of the pool monitoring. Everything else goes
 * to the pooled connection.
 */
public class MonitoredConnection implements Connection
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(MonitoredConnection.class);

    /**
     * The pooled connection; it receives every forwarded call and is what the close hook gets.
     */
    private final Connection m_delegate;
    /**
     * Hold time in milliseconds at or above which close logs; empty turns that log off.
     */
    private final Optional<Double> m_holdTimeMsLogThreshold;
    private final QueryLoggingConfiguration m_queryLoggingConfiguration;
    /**
     * Close hook of the pool monitoring; it may be null, and then close runs no hook.
     */
    private final Consumer<Connection> m_onClose;
    /**
     * Set at construction, so the measured hold covers everything from wrapping to close, not just
     * statement time; nanoTime suits this because only the difference is used and it does not
     * follow wall-clock changes.
     */
    private final long m_openedAtNanos = System.nanoTime();
    /**
     * Guarded by this object's monitor in close; it records that close ran on the wrapper, not
     * whether the delegate is closed.
     */
    private boolean m_closed;

    public MonitoredConnection(Connection delegate, Optional<Double> holdTimeMsLogThreshold,
                               QueryLoggingConfiguration queryLoggingConfiguration, Consumer<Connection> onClose)
    {
        m_delegate = delegate;
        // A null Optional becomes empty so that close can call isPresent without a null check.
        m_holdTimeMsLogThreshold = holdTimeMsLogThreshold != null ? holdTimeMsLogThreshold : Optional.empty();
        m_queryLoggingConfiguration = queryLoggingConfiguration;
        m_onClose = onClose;
    }

    /** The query logging settings the connection was opened with, or null when it is off. */
    public QueryLoggingConfiguration getQueryLoggingConfiguration()
    {
        return m_queryLoggingConfiguration;
    }

    @Override
    public void close() throws SQLException
    {
        // Only the check-and-set is synchronized, so exactly one caller gets past this block,
        // while the delegate close runs outside the lock.
        synchronized (this)
        {
            if (m_closed)
            {
                // A repeated close does nothing: the delegate is not closed again, nothing is
                // logged, and the hook does not run a second time.
                return;
            }
            m_closed = true;
        }
        // Measured before the delegate closes, so the pool's own close work is not counted.
        // Example: opened at 1,000,000,000 ns and closed at 1,250,500,000 ns gives 250,500,000 /
        // 1E06 = 250.5 ms.
        double heldMs = (System.nanoTime() - m_openedAtNanos) / 1E06;
        try
        {
            // Because of the finally below, logging and the hook still run when this throws; the
            // exception then leaves close after them.
            m_delegate.close();
        }
        finally
        {
            // The comparison is inclusive: with a threshold of 250.0, the 250.5 ms hold above is
            // logged as "250.50", and a hold of exactly 250.0 ms is logged too.
            if (m_holdTimeMsLogThreshold.isPresent() && heldMs >= m_holdTimeMsLogThreshold.get())
            {
                // The thread named is the one that calls close.
                S_LOGGER.info("Connection was held for {} ms by thread {}", String.format("%.2f", heldMs),
                              Thread.currentThread().getName());
            }
            if (m_onClose != null)
            {
                // The hook gets the delegate rather than this wrapper, and it runs after the
                // delegate's close has been attempted.
                m_onClose.accept(m_delegate);
            }
        }
    }

    @Override
    public Statement createStatement() throws SQLException
    {
        // Statements are created by the delegate and are not wrapped, so their getConnection gives
        // the pooled connection, not this wrapper.
        return m_delegate.createStatement();
    }

    @Override
    public PreparedStatement prepareStatement(String a0) throws SQLException
    {
        return m_delegate.prepareStatement(a0);
    }

    @Override
    public CallableStatement prepareCall(String a0) throws SQLException
    {
        return m_delegate.prepareCall(a0);
    }

    @Override
    public String nativeSQL(String a0) throws SQLException
    {
        return m_delegate.nativeSQL(a0);
    }

    @Override
    public void setAutoCommit(boolean a0) throws SQLException
    {
        m_delegate.setAutoCommit(a0);
    }

    @Override
    public boolean getAutoCommit() throws SQLException
    {
        return m_delegate.getAutoCommit();
    }

    /**
     * Transaction calls go straight through, so the wrapper keeps no transaction state of its own.
     */
    @Override
    public void commit() throws SQLException
    {
        m_delegate.commit();
    }

    @Override
    public void rollback() throws SQLException
    {
        m_delegate.rollback();
    }

    /**
     * Reports the delegate's state without consulting m_closed, so after close it says whatever
     * the pooled connection says.
     */
    @Override
    public boolean isClosed() throws SQLException
    {
        return m_delegate.isClosed();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        return m_delegate.getMetaData();
    }

    @Override
    public void setReadOnly(boolean a0) throws SQLException
    {
        m_delegate.setReadOnly(a0);
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        return m_delegate.isReadOnly();
    }

    @Override
    public void setCatalog(String a0) throws SQLException
    {
        m_delegate.setCatalog(a0);
    }

    @Override
    public String getCatalog() throws SQLException
    {
        return m_delegate.getCatalog();
    }

    @Override
    public void setTransactionIsolation(int a0) throws SQLException
    {
        m_delegate.setTransactionIsolation(a0);
    }

    @Override
    public int getTransactionIsolation() throws SQLException
    {
        return m_delegate.getTransactionIsolation();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        return m_delegate.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        m_delegate.clearWarnings();
    }

    @Override
    public Statement createStatement(int a0, int a1) throws SQLException
    {
        return m_delegate.createStatement(a0, a1);
    }

    @Override
    public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException
    {
        return m_delegate.prepareStatement(a0, a1, a2);
    }

    @Override
    public CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException
    {
        return m_delegate.prepareCall(a0, a1, a2);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        return m_delegate.getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> a0) throws SQLException
    {
        m_delegate.setTypeMap(a0);
    }

    @Override
    public void setHoldability(int a0) throws SQLException
    {
        m_delegate.setHoldability(a0);
    }

    @Override
    public int getHoldability() throws SQLException
    {
        return m_delegate.getHoldability();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        return m_delegate.setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String a0) throws SQLException
    {
        return m_delegate.setSavepoint(a0);
    }

    @Override
    public void rollback(Savepoint a0) throws SQLException
    {
        m_delegate.rollback(a0);
    }

    @Override
    public void releaseSavepoint(Savepoint a0) throws SQLException
    {
        m_delegate.releaseSavepoint(a0);
    }

    @Override
    public Statement createStatement(int a0, int a1, int a2) throws SQLException
    {
        return m_delegate.createStatement(a0, a1, a2);
    }

    @Override
    public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException
    {
        return m_delegate.prepareStatement(a0, a1, a2, a3);
    }

    @Override
    public CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException
    {
        return m_delegate.prepareCall(a0, a1, a2, a3);
    }

    @Override
    public PreparedStatement prepareStatement(String a0, int a1) throws SQLException
    {
        return m_delegate.prepareStatement(a0, a1);
    }

    @Override
    public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException
    {
        return m_delegate.prepareStatement(a0, a1);
    }

    @Override
    public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException
    {
        return m_delegate.prepareStatement(a0, a1);
    }

    @Override
    public Clob createClob() throws SQLException
    {
        return m_delegate.createClob();
    }

    @Override
    public Blob createBlob() throws SQLException
    {
        return m_delegate.createBlob();
    }

    @Override
    public NClob createNClob() throws SQLException
    {
        return m_delegate.createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException
    {
        return m_delegate.createSQLXML();
    }

    @Override
    public boolean isValid(int a0) throws SQLException
    {
        return m_delegate.isValid(a0);
    }

    @Override
    public void setClientInfo(String a0, String a1) throws SQLClientInfoException
    {
        m_delegate.setClientInfo(a0, a1);
    }

    @Override
    public void setClientInfo(Properties a0) throws SQLClientInfoException
    {
        m_delegate.setClientInfo(a0);
    }

    @Override
    public String getClientInfo(String a0) throws SQLException
    {
        return m_delegate.getClientInfo(a0);
    }

    @Override
    public Properties getClientInfo() throws SQLException
    {
        return m_delegate.getClientInfo();
    }

    @Override
    public Array createArrayOf(String a0, Object[] a1) throws SQLException
    {
        return m_delegate.createArrayOf(a0, a1);
    }

    @Override
    public Struct createStruct(String a0, Object[] a1) throws SQLException
    {
        return m_delegate.createStruct(a0, a1);
    }

    @Override
    public void setSchema(String a0) throws SQLException
    {
        m_delegate.setSchema(a0);
    }

    @Override
    public String getSchema() throws SQLException
    {
        return m_delegate.getSchema();
    }

    @Override
    public void abort(Executor a0) throws SQLException
    {
        // Abort goes straight to the delegate: it does not set m_closed, log the hold time or run
        // the hook, so a later close still does all three.
        m_delegate.abort(a0);
    }

    @Override
    public void setNetworkTimeout(Executor a0, int a1) throws SQLException
    {
        m_delegate.setNetworkTimeout(a0, a1);
    }

    @Override
    public int getNetworkTimeout() throws SQLException
    {
        return m_delegate.getNetworkTimeout();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Checks this wrapper first, so unwrap(MonitoredConnection.class) or
        // unwrap(Connection.class) returns this object; any other type is left to the delegate.
        return iface.isInstance(this) ? iface.cast(this) : m_delegate.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Mirrors unwrap: true for any type this wrapper is an instance of, otherwise the
        // delegate's answer.
        return iface.isInstance(this) || m_delegate.isWrapperFor(iface);
    }
}
