package com.elverel.recommendations.datamonitoring;

import com.elverel.recommendations.datamonitoring.db.ViewsSerializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MarkValuesReaper {
  private final Logger m_logger = LoggerFactory.getLogger(MarkValuesReaper.class);
  private final IDatabaseConnectionPool m_connectionPool;
  private final ViewsSerializer m_viewsSerializer;
  private final DataMonitoringConfigs m_dataMonitoringConfigs;

  /**
   * Parameters in order are view key, run offset, site id and view key. The subquery picks the run
   * time at OFFSET N, newest first with null times last. For example, with N=3 and runs at t5..t1
   * the cutoff is t2, so values before t2 are deleted. If there are fewer than N+1 runs, the
   * subquery is empty and nothing is deleted.
   */
  static private final String DELETE_OUTDATED_MARK_VALUES = 
      "DELETE FROM datamonitoring_data.mark_values " +
      "USING datamonitoring_data.marks,datamonitoring_data.views, " +
      "(SELECT time FROM datamonitoring_data.run_history " +
      "WHERE view_fkey = ? ORDER BY time desc nulls last LIMIT 1 OFFSET ?) cutoff_time " +
      "WHERE mark_values.mark_fkey = marks.pkey AND marks.view_fkey = views.pkey AND " +
      "views.site_id = ? AND views.pkey = ? AND " +
      "mark_values.time < cutoff_time.time;";

  /**
   * ctor.
   * @param databaseConnection interface to get DB connections.
   * @param viewsSerializer Serializer for the views table.
   * @param dataMonitoringConfigs configs held by DataMonitoring.
   */
  @Autowired
  public MarkValuesReaper(final IDatabaseConnectionPool databaseConnection,
      final ViewsSerializer viewsSerializer,
      final DataMonitoringConfigs dataMonitoringConfigs) {
    m_connectionPool = databaseConnection;
    m_viewsSerializer = viewsSerializer;
    m_dataMonitoringConfigs = dataMonitoringConfigs;
  }

  /**
   * Reaps mark values older than those captured during the last N runs.
   * @param viewId for which the mark values are being reaped.
   */
  public void reapOutDatedMarkValues(final ViewIdentifier viewId) {
    reapOutDatedMarkValues(viewId, m_dataMonitoringConfigs.getMarkValuesRetentionLimit());
  }

  /**
   * Reaps mark values older than those captured during the last N runs.
   * @param viewId for which the mark values are being reaped.
   * @param retentionLimit number of recent runs whose mark values are kept.
   */
  private void reapOutDatedMarkValues(final ViewIdentifier viewId, final int retentionLimit) {
    // The connection is closed by try-with-resources. SQL failures, including a site whose
    // connection is refused, are only logged, so reaping never fails the caller.
    try (Connection connection = m_connectionPool.getConnection(viewId.getSiteId())) {
      final UUID viewKey = m_viewsSerializer.getViewPrimaryKey(connection, viewId);
      final int siteId = viewId.getSiteId();

      reap(connection, viewKey, siteId, retentionLimit);
    } catch (final SQLException e) {
      m_logger.error(String.format("Failed to reap old mark values for view %s", viewId), e);
    }
  }

  /**
   * Reap stale mark values for views that have more than N runs.
   *
   * @param connection   DB connection.
   * @param viewKey      PKey of the view in the DB.
   * @param siteId       of the view to be reaped.
   * @param numOfRunsToRetain  number of recent runs to be kept.
   */
  private void reap(final Connection connection, final UUID viewKey, 
        final int siteId, final int numOfRunsToRetain) throws SQLException {
    try (PreparedStatement deleteStmt = connection.prepareStatement(DELETE_OUTDATED_MARK_VALUES)) {

      // Types.OTHER lets the driver bind the UUID as a database uuid value instead of text.
      deleteStmt.setObject(1, viewKey, Types.OTHER);
      deleteStmt.setInt(2, numOfRunsToRetain);
      deleteStmt.setInt(3, siteId);
      deleteStmt.setObject(4, viewKey, Types.OTHER);

      final int reapCount = deleteStmt.executeUpdate();
      m_logger.info(String.format("%d stale mark values were reaped for view(UUID): %s", 
          reapCount, viewKey));
    }
  }
}
