package com.elverel.recommendations.datamonitoring;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Connections come from here scoped by site id. MarkValuesReaper opens them in try-with-resources,
 * so each one is closed after use.
 */
public interface IDatabaseConnectionPool {
  /**
   * Get a database connection. Note that subsequent calls to this method may
   * return the same object. Callers should close the connection once they're
   * finished with it.
   * 
   * @param siteId The site id for which the connection is going to be enabled.
   * @return A database connection.
   * @throws java.sql.SQLException when the site id associated with the
   *                               connection isn't enabled.
   */
  Connection getConnection(int siteId) throws SQLException;

  /**
   * If this connection pool only supports site specific connections, it will throw an exception if
   * it receives a call to getSitelessConnection().
   * @see IDatabaseConnectionPool#getConnection
   * @return a database connection
   */
  Connection getSitelessConnection() throws SQLException;
}
