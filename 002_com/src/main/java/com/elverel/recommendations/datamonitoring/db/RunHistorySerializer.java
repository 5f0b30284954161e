/*
 * Inserts one run_history row per call, pairing a view key with a processing timestamp. The caller
 * owns the connection, which stays open here, and any SQLException propagates to it.
 */
package com.elverel.recommendations.datamonitoring.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RunHistorySerializer {

  private final Logger m_logger = LoggerFactory.getLogger(RunHistorySerializer.class);

  private static final String INSERT_RUN_HISTORY =
      "INSERT INTO datamonitoring_data.run_history (view_fkey, time) VALUES(?, ?);";

  public void writeRunHistory(
          Connection connection,
          UUID viewKey,
          Timestamp processingTimestamp) throws SQLException {
    try (PreparedStatement stmt = connection.prepareStatement(INSERT_RUN_HISTORY)) {
      // The UUID is bound as Types.OTHER so the PostgreSQL driver can send it as a uuid value.
      stmt.setObject(1, viewKey, Types.OTHER);
      stmt.setTimestamp(2, processingTimestamp);
      stmt.execute();
    }
  }
}
