/*
 * Adds a view_layouts row holding a view key, a timestamp and the view's encoded fields as jsonb.
 * The fields string is parsed as a JSON object, turned into a map and re-serialized by
 * MapSerializer before storage. The query is a plain INSERT, so each call adds a row. The caller
 * owns the connection, and errors propagate.
 */
package com.elverel.recommendations.datamonitoring.db;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.UUID;

import org.json.JSONObject;
import org.postgresql.util.PGobject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ViewLayoutsSerializer {
  private final Logger m_logger = LoggerFactory.getLogger(ViewLayoutsSerializer.class);

  private static final String UPSERT_VIEW_LAYOUT =
          "INSERT INTO datamonitoring_data.view_layouts (view_fkey, time, encoded_fields) VALUES(?, ?, ?);";

  public void writeViewLayout(
          Connection connection,
          UUID viewKey,
          String encodedFields,
          Timestamp processingTimestamp) throws JsonProcessingException, SQLException {
    m_logger.info(String.format(
            "Recording layout for view %s.",
            viewKey));
    try (PreparedStatement stmt = connection.prepareStatement(UPSERT_VIEW_LAYOUT)) {
      stmt.setObject(1, viewKey, Types.OTHER);
      stmt.setTimestamp(2, processingTimestamp);

      // If encodedFields is not a JSON object, the org.json constructor throws an unchecked
      // JSONException before any insert runs.
      stmt.setObject(3, wrapJsonForPG(MapSerializer.serializeMap(new JSONObject(encodedFields).toMap())));
      stmt.executeUpdate();
    }
  }

  /**
   * Typing the PGobject as jsonb makes the driver send the string as jsonb rather than as a text
   * parameter.
   */
  private PGobject wrapJsonForPG(String jsonString) throws SQLException {
    PGobject pgObject = new PGobject();
    pgObject.setType("jsonb");
    pgObject.setValue(jsonString);
    return pgObject;
  }
}
