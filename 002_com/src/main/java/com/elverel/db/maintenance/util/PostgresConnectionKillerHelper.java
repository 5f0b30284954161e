package com.elverel.db.maintenance.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgresConnectionKillerHelper implements AutoCloseable {
  private final static Logger LOGGER = LoggerFactory.getLogger(PostgresConnectionKillerHelper.class);

  DataSource m_dataSource;
  Connection m_connection;
  String m_username;

  public PostgresConnectionKillerHelper(String username, DataSource dataSource) {
    m_dataSource = dataSource;
    m_username = username;
  }

  /**
   * Opens lazily and reopens if the cached connection was closed. The ApplicationName lets this
   * session be picked out in pg_stat_activity.
   */
  Connection getConnection() throws SQLException {
    if (m_connection == null || m_connection.isClosed()) {
      m_connection = m_dataSource.getConnection();
      m_connection.setClientInfo("ApplicationName", "PostgresConnectionKillerHelper");
    }
    return m_connection;
  }

  public void closeConnection() throws SQLException {
    if (m_connection != null)
    {
      m_connection.close();
      // Cleared so the next getConnection opens a fresh connection.
      m_connection = null;
    }
  }

  /**
   * Returns the server clock, the same clock that sets backend_start, so a cutoff taken from it
   * avoids skew with the JVM clock. A SQL failure is logged and rethrown unchecked.
   */
  public Timestamp getDbNow() {
    try (Statement stmt = getConnection().createStatement()) {
      ResultSet resultSet = stmt.executeQuery("select NOW() as now");
      if (resultSet.next())
        return resultSet.getTimestamp("now");
      else
        throw new RuntimeException("Could not get now() from database");
    } catch (SQLException e) {
      LOGGER.error("Failure trying to get current time from database", e);
      throw new RuntimeException(e);
    }
  }

  public int getOldConnectionCount(Timestamp cutoffTimestamp, String databaseName) throws SQLException {
    // Optional.of throws NullPointerException on a null databaseName; use the Optional overload to
    // skip the database filter.
    return getOldConnectionCount(cutoffTimestamp, Optional.of(databaseName), Optional.empty());
  }

  /**
   * Same filters as killOldConnections, except that every state is counted, idle or not.
   */
  public int getOldConnectionCount(Timestamp cutoffTimestamp, Optional<String> databaseName, Optional<String> applicationName) throws SQLException {
    String oldConnectionCountQuery =
      "SELECT count(pid) as old_connections\n" +
        "FROM pg_stat_activity\n" +
        "INNER JOIN (VALUES (?)) AS application_name_target(v)\n" +
        "	ON application_name SIMILAR TO application_name_target.v OR application_name_target.v IS NULL\n" +
        "INNER JOIN (VALUES (?)) AS datname_target(v)\n" +
        "	ON datname SIMILAR TO datname_target.v OR datname_target.v IS NULL\n" +
        "WHERE usename = ?\n" +
        "AND backend_start < ?\n" +
        "AND pid <> pg_backend_pid()";

    try (PreparedStatement stmt = getConnection().prepareStatement(oldConnectionCountQuery)) {
      stmt.setString(1, applicationName.orElse(null));
      stmt.setString(2, databaseName.orElse(null));
      stmt.setString(3, m_username);
      stmt.setTimestamp(4, cutoffTimestamp);

      ResultSet resultSet = stmt.executeQuery();
      // count() always yields one row; the 0 branch only covers an empty result.
      return resultSet.next() ?
        resultSet.getInt("old_connections") :
        0;
    }
  }

  public List<PostgresConnectionInfo> killOldConnections(
    Timestamp cutoffTimestamp,
    boolean killNonIdle,
    String databaseName) throws SQLException {
    // Optional.of throws NullPointerException on a null databaseName; use the Optional overload to
    // skip the database filter.
    return killOldConnections(cutoffTimestamp, killNonIdle, Optional.of(databaseName), Optional.empty());
  }

  /*
  Terminates the backends of this user that started before the cutoff, optionally filtered by
  application name and database name; unless killNonIdle is set, only idle backends are terminated.
  Returns one row per terminated backend.

  Here's the fields that postgres.pg_stat_activity returns:
  Column = Type = Description
  datid = oid = OID of the database this backend is connected to
    *datname = name = Name of the database this backend is connected to
  *pid = integer =  Process ID of this backend
  *usesysid = oid = OID of the user logged into this backend
    *usename = name = Name of the user logged into this backend
  application_name = text = Name of the application connected to this backend
  client_addr = inet =  IP address of the client connected to this backend.
        If this field is null, it indicates either that the client is connected
        via a Unix socket on the server machine or that this is an internal process such as autovacuum.
  client_hostname = text =  Host name of the connected client, as reported by a reverse DNS lookup of client_addr.
       This field will only be non-null for IP connections, and only when log_hostname is enabled.
  client_port = integer = TCP port number that the client is using for communication with this backend.
       If this field is null, it indicates that a Unix socket is used.
  backend_start = timestamp with time zone = Time when this process was started.
       For client backends, this is the time the client connected to the server.
  xact_start = timestamp with time zone = Time when this process' current transaction was started,
       or null if no transaction is active. If the current query is the first of its
       transaction, this column is equal to the query_start column.
  query_start = timestamp with time zone =  Time when the currently active query was started,
       or if state is not active, when the last query was started
  state_change = timestamp with time zone =  Time when the state was last changed
  wait_event_type = text = The type of event for which the backend is waiting, if any; otherwise NULL.
  wait_event = text = Wait event name if backend is currently waiting, otherwise NULL.
    *state = text = Current overall state of this backend. Possible values are:
        active: The backend is executing a query.
        idle: The backend is waiting for a new client command.
        idle in transaction: The backend is in a transaction, but is not currently executing a query.
        idle in transaction (aborted): This state is similar to idle in transaction,
                except one of the statements in the transaction caused an error.
        fastpath function call: The backend is executing a fast-path function.
        disabled: This state is reported if track_activities is disabled in this backend.
  backend_xid = xid	-- Top-level transaction identifier of this backend, if any.
  backend_xmin = xid	-- The current backend's xmin horizon.
    *query = text = Text of this backend's most recent query.
        If state is active this field shows the currently executing query.
        In all other states, it shows the last query that was executed.
        By default the query text is truncated at 1024 characters;
        this value can be changed via the parameter track_activity_query_size.
    *backend_type = text	-- Type of current backend. Possible types are autovacuum launcher,
        autovacuum worker, logical replication launcher, logical replication worker,
        parallel worker, background writer, client backend, checkpointer, startup,
        walreceiver, walsender and walwriter. In addition, background workers
        registered by extensions may have additional types.
   */
  @VisibleForTesting
  public List<PostgresConnectionInfo> killOldConnections(
    Timestamp cutoffTimestamp,
    boolean killNonIdle,
    Optional<String> databaseName,
    Optional<String> applicationName) throws SQLException {
    // pg_terminate_backend runs once per row the filters keep, so filtering happens before
    // anything is killed. The killed column is false for a backend that could not be terminated,
    // and the row is still returned.
    String killOldConnectionQuery = "SELECT pg_terminate_backend(pid) as killed, pid, state, application_name, client_addr, client_hostname, client_port, backend_start, xact_start, query_start,query \n" +
      "FROM pg_stat_activity\n" +
      "INNER JOIN (VALUES (?)) AS application_name_target(v)\n" +
      "	ON application_name SIMILAR TO application_name_target.v OR application_name_target.v IS NULL\n" +
      "INNER JOIN (VALUES (?)) AS datname_target(v)\n" +
      "	ON datname SIMILAR TO datname_target.v OR datname_target.v IS NULL\n" +
      "WHERE usename = ?\n" +
      "AND backend_start < ?\n" +
      "AND (state = 'idle' OR ?)\n" +
      "AND pid <> pg_backend_pid()";

    try (PreparedStatement stmt = getConnection().prepareStatement(killOldConnectionQuery)) {
      stmt.setString(1, applicationName.orElse(null));
      stmt.setString(2, databaseName.orElse(null));
      stmt.setString(3, m_username);
      stmt.setTimestamp(4, cutoffTimestamp);
      stmt.setBoolean(5, killNonIdle);

      ResultSet resultSet = stmt.executeQuery();
      return buildKilledConnectionInfo(resultSet);
    }
  }

  void pause(Duration pauseDuration) {
    try {
      Thread.sleep(pauseDuration.toMillis());
    } catch (InterruptedException e) {
      // The interrupt ends the wait early and is rethrown unchecked.
      throw new RuntimeException("Interrupted while waiting for next iteration", e);
    }
  }

  List<PostgresConnectionInfo> buildKilledConnectionInfo(ResultSet resultSet) throws SQLException {
    List<PostgresConnectionInfo> connectionInfoList = Lists.newArrayList();
    while (resultSet.next()) {
      // JDBC getBoolean and getInt return false and 0 for SQL NULL, so a NULL killed or
      // client_port shows up as false or 0, not null.
      connectionInfoList.add(new PostgresConnectionInfo(
        resultSet.getBoolean("killed"), // NULLABLE
        resultSet.getInt("pid"), // NOT NULLABLE
        resultSet.getString("state"), // NULLABLE
        resultSet.getString("application_name"), // NULLABLE
        Objects.toString(resultSet.getObject("client_addr"), null), // NULLABLE
        resultSet.getString("client_hostname"), // NULLABLE
        resultSet.getInt("client_port"), // NULLABLE
        resultSet.getTimestamp("backend_start"), // NOT NULLABLE
        resultSet.getTimestamp("xact_start"), // NULLABLE
        resultSet.getTimestamp("query_start"), // NULLABLE
        resultSet.getString("query")
      ));
    }
    return connectionInfoList;
  }

  @Override
  public void close() {
    // Rethrows unchecked so try-with-resources callers need not handle SQLException.
    try {
      closeConnection();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }
}
