/*
 * Wraps a JDBC Connection and forwards every Connection method, unchanged, to the connection given
 * at construction. The class is abstract and each method is a plain pass-through, so a subclass
 * overrides only the calls it needs to change and inherits forwarding for the rest. Objects
 * returned, such as statements, savepoints, metadata and LOBs, are the wrapped connection's own
 * objects and are not wrapped again.
 */
package com.elverel.recommendations.datamonitoring;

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
import java.util.Properties;
import java.util.concurrent.Executor;

public abstract class AbstractDelegatingConnection implements Connection {

  /**
   * Target of every forwarded call; protected so subclasses can reach the inner connection
   * directly, and never reassigned after construction.
   */
  protected final Connection m_conn;

  /**
   * The connection is stored without a null check, so a null argument surfaces only as a
   * NullPointerException on the first forwarded call.
   */
  public AbstractDelegatingConnection(Connection conn) {
    m_conn = conn;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    return m_conn.unwrap(iface);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return m_conn.isWrapperFor(iface);
  }

  @Override
  public Statement createStatement() throws SQLException {
    return m_conn.createStatement();
  }

  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return m_conn.prepareStatement(sql);
  }

  @Override
  public CallableStatement prepareCall(String sql) throws SQLException {
    return m_conn.prepareCall(sql);
  }

  @Override
  public String nativeSQL(String sql) throws SQLException {
    return m_conn.nativeSQL(sql);
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    m_conn.setAutoCommit(autoCommit);
  }

  @Override
  public boolean getAutoCommit() throws SQLException {
    return m_conn.getAutoCommit();
  }

  @Override
  public void commit() throws SQLException {
    m_conn.commit();
  }

  @Override
  public void rollback() throws SQLException {
    m_conn.rollback();
  }

  @Override
  public void close() throws SQLException {
    m_conn.close();
  }

  @Override
  public boolean isClosed() throws SQLException {
    return m_conn.isClosed();
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    return m_conn.getMetaData();
  }

  @Override
  public void setReadOnly(boolean readOnly) throws SQLException {
    m_conn.setReadOnly(readOnly);
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    return m_conn.isReadOnly();
  }

  @Override
  public void setCatalog(String catalog) throws SQLException {
    m_conn.setCatalog(catalog);
  }

  @Override
  public String getCatalog() throws SQLException {
    return m_conn.getCatalog();
  }

  @Override
  public void setTransactionIsolation(int level) throws SQLException {
    m_conn.setTransactionIsolation(level);
  }

  @Override
  public int getTransactionIsolation() throws SQLException {
    return m_conn.getTransactionIsolation();
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    return m_conn.getWarnings();
  }

  @Override
  public void clearWarnings() throws SQLException {
    m_conn.clearWarnings();
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    return m_conn.createStatement(resultSetType, resultSetConcurrency);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    return m_conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    return m_conn.prepareCall(sql, resultSetType, resultSetConcurrency);
  }

  @Override
  public Map<String, Class<?>> getTypeMap() throws SQLException {
    return m_conn.getTypeMap();
  }

  @Override
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    m_conn.setTypeMap(map);
  }

  @Override
  public void setHoldability(int holdability) throws SQLException {
    m_conn.setHoldability(holdability);
  }

  @Override
  public int getHoldability() throws SQLException {
    return m_conn.getHoldability();
  }

  @Override
  public Savepoint setSavepoint() throws SQLException {
    return m_conn.setSavepoint();
  }

  @Override
  public Savepoint setSavepoint(String name) throws SQLException {
    return m_conn.setSavepoint(name);
  }

  @Override
  public void rollback(Savepoint savepoint) throws SQLException {
    m_conn.rollback(savepoint);
  }

  @Override
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    m_conn.releaseSavepoint(savepoint);
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return m_conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return m_conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return m_conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    return m_conn.prepareStatement(sql, autoGeneratedKeys);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    return m_conn.prepareStatement(sql, columnIndexes);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    return m_conn.prepareStatement(sql, columnNames);
  }

  @Override
  public Clob createClob() throws SQLException {
	return m_conn.createClob();
  }

  @Override
  public Blob createBlob() throws SQLException {
    return m_conn.createBlob();
  }

  @Override
  public NClob createNClob() throws SQLException {
    return m_conn.createNClob();
  }

  @Override
  public SQLXML createSQLXML() throws SQLException {
    return m_conn.createSQLXML();
  }

  @Override
  public boolean isValid(int timeout) throws SQLException {
    return m_conn.isValid(timeout);
  }

  @Override
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    m_conn.setClientInfo(name, value);
  }

  @Override
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    m_conn.setClientInfo(properties);
  }

  @Override
  public String getClientInfo(String name) throws SQLException {
    return m_conn.getClientInfo(name);
  }

  @Override
  public Properties getClientInfo() throws SQLException {
    return m_conn.getClientInfo();
  }

  @Override
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    return m_conn.createArrayOf(typeName, elements);
  }

  @Override
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    return m_conn.createStruct(typeName, attributes);
  }

  @Override
  public void setSchema(String schema) throws SQLException {
    m_conn.setSchema(schema);
  }

  @Override
  public String getSchema() throws SQLException {
    return m_conn.getSchema();
  }

  @Override
  public void abort(Executor executor) throws SQLException {
    m_conn.abort(executor);
  }

  @Override
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    m_conn.setNetworkTimeout(executor, milliseconds);
  }

  @Override
  public int getNetworkTimeout() throws SQLException {
    return m_conn.getNetworkTimeout();
  }
}
