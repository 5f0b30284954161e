package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210907151500CreateMetricFromVudPermissionsTemplates extends AbstractDatabaseMigration {

  /**
   * The batch spans the ids of the next 100000 qualifying rows. If every third id from 3
   * qualifies, the first batch is (0, 300000].
   */
  private static final int BATCH_SIZE = 100000;

  /**
   * This migration adds capability 45 (create metric) permissions to all workbook permissions templates that have
   * capability 4 (view underlying data) but not yet capability 45.
   */
  @Override
  protected void migrate(Statement st) throws SQLException {
    int minIdExclusive = 0;
    // Maximum Id observed in the current batch
    int maxId = findMaxIdForBatch(st, minIdExclusive);
    // The loop will terminate once we reach the end of the result set when
    // findMaxIdForBatch will return 0.
    while (maxId > 0) {
      // Perform the actual SQL statements for a batch
      batchInsertCreateRefreshRows(st, minIdExclusive, maxId);
      // Handled rows gain a capability 45 row and drop out of the search. Starting above maxId
      // also skips rows in this range that never qualified.
      minIdExclusive = maxId;
      maxId = findMaxIdForBatch(st, minIdExclusive);
    }
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

  /*
   * Returns the maximum value of the id column taking into account the given idToStartFrom & BATCH_SIZE,
   * returns 0 otherwise. This is calculated using the given idToStartFrom value by querying for the
   * permissions_templates rows of workbooks with capability 4 for which no matching capability 45 row exists.
   * This set is limited by BATCH_SIZE. We then order
   * that set by id so that we can run through them in a consistent order & then find the max across that whole list.
   * We then use that for the maximum bound of the current batch.
   */
  private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException {
    int maxId = 0;

    // Order by id before limiting so that each batch covers the next consecutive range of ids.

    String permissionsMaxIdQueryString = "SELECT MAX(id) as max_id " +
        "FROM ( " +
        "SELECT id " +
        "FROM permissions_templates " +
        "WHERE id > " + idToStartFrom +
        " AND template_type = 'Workbook' " +
        "AND capability_id = 4 " +
        "AND NOT EXISTS ( " +
        "   SELECT 1 FROM permissions_templates as pt " +
        "   WHERE pt.site_id = permissions_templates.site_id " +
        "   AND pt.container_type = permissions_templates.container_type " +
        "   AND pt.container_id = permissions_templates.container_id " +
        "   AND pt.grantee_id = permissions_templates.grantee_id " +
        "   AND pt.grantee_type = permissions_templates.grantee_type " +
        "   AND pt.template_type = 'Workbook' " +
        "   AND pt.capability_id = 45 " +
        ") " +
        "ORDER BY id LIMIT " + BATCH_SIZE + ") a";

    // MAX over an empty set is NULL, and getInt returns 0 for NULL, which ends the loop.
    try (ResultSet maxIdResultSet = st.executeQuery(permissionsMaxIdQueryString)) {
      // The aggregate query returns a single row
      while (maxIdResultSet.next()) {
        maxId = maxIdResultSet.getInt("max_id");
      }
    }
    return maxId;
  }

  /*
   * Copies the capability 4 rows of the batch as capability 45 rows.
   * Permissions templates that already have capability 45 are skipped.
   */
  private void batchInsertCreateRefreshRows(Statement st, int minIdExclusive, int maxId) throws SQLException {
    // The template_type is written as the constant 'Workbook', which equals the filtered value.
    // Rows match by container, not by authorizable, and the permission column is copied unchanged.
    st.execute("INSERT INTO permissions_templates (container_type, container_id, template_type, grantee_id, grantee_type, capability_id, permission, site_id) " +
        "SELECT container_type, container_id, 'Workbook', grantee_id, grantee_type, 45, permission, site_id " +
        "FROM permissions_templates " +
        "WHERE template_type = 'Workbook' " +
        " AND capability_id = 4 " +
        " AND id > " + minIdExclusive +
        " AND id <= " + maxId +
        " AND NOT EXISTS ( " +
        "SELECT 1 FROM permissions_templates as pt " +
        "   WHERE pt.site_id = permissions_templates.site_id " +
        "   AND pt.container_type = permissions_templates.container_type " +
        "   AND pt.container_id = permissions_templates.container_id " +
        "   AND pt.grantee_id = permissions_templates.grantee_id " +
        "   AND pt.grantee_type = permissions_templates.grantee_type " +
        "   AND pt.template_type = 'Workbook' " +
        "   AND pt.capability_id = 45" +
        ")"
    );
  }

}
