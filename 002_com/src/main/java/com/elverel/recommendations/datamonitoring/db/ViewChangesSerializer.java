package com.elverel.recommendations.datamonitoring.db;

import com.elverel.recommendations.datamonitoring.interfaces.IViewChange;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ViewChangesSerializer {
  private final Logger m_logger = LoggerFactory.getLogger(ViewChangesSerializer.class);

  /**
   * A row that conflicts with unq_view_changes_view_time_type is skipped instead of failing the
   * batch.
   */
  private static final String UPSERT_VIEW_CHANGE =
          "INSERT INTO datamonitoring_data.view_changes (view_fkey, time, type) VALUES(?, ?, ?) " +
                  "ON CONFLICT ON CONSTRAINT unq_view_changes_view_time_type DO NOTHING;";

  public void writeViewChanges(
          Connection connection,
          UUID viewKey,
          Set<IViewChange> viewChanges,
          Timestamp processingTimestamp) throws SQLException {
    m_logger.info(String.format(
            "Recording %d changes for view %s.", viewChanges.size(), viewKey));
    try (PreparedStatement stmt = connection.prepareStatement(UPSERT_VIEW_CHANGE)) {

      // Only the change type is stored, so two changes of the same type in the set produce identical
      // rows.
      for (IViewChange viewChange : viewChanges) {
        stmt.setObject(1, viewKey, Types.OTHER);
        stmt.setTimestamp(2, processingTimestamp);
        stmt.setString(3, viewChange.getChangeType().toString());
        stmt.addBatch();
      }

      stmt.executeBatch();
    }
  }
}
