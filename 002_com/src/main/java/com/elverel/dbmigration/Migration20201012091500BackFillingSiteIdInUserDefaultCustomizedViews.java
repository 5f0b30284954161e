/*
 * Copies site_id into user_default_customized_views from the customized_views row named by
 * customized_view_id, batch by batch in id order. migrate takes each batch's top id from
 * findMaxIdForBatch and updates the ids above the previous top through it. It ends when 0 signals
 * that no rows remain.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201012091500BackFillingSiteIdInUserDefaultCustomizedViews extends
    AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    // The first range starts above 0, so rows with an id of 0 or below are never updated.
    int minId = 0;
    int maxId = findMaxIdForBatch(st, minId);
    while (maxId > 0) {
      // update the site_id based on Customized Views table
      batchUpdateSiteId(st, minId, maxId);
      minId = maxId;
      maxId = findMaxIdForBatch(st, minId);
    }
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

  /**
   * Starts at 0 so that a result set with no row still reads as finished; the aggregate query
   * returns one row, so the loop assigns once.
   */
  private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException {
    int maxId = 0;
    // @formatter:off
    final String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM "
        + "(SELECT id FROM "
        + "user_default_customized_views  WHERE id > " + idToStartFrom + " ORDER BY id LIMIT "
        + BATCH_SIZE + ") a;";
    // @formatter:on
    try (ResultSet rs = st.executeQuery(query)) {
      while (rs.next()) {
        maxId = rs.getInt("max_id");
      }
    }
    return maxId;
  }

  private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
    st.execute("UPDATE " + "public.user_default_customized_views AS user_default_customized_views "
        + "SET site_id = customized_views.site_id " + "FROM "
        + "public.customized_views AS customized_views "
        + "WHERE user_default_customized_views.customized_view_id = customized_views.id "
        + " AND " + "user_default_customized_views.id > " + minId + " AND "
        + "user_default_customized_views.id <= " + maxId);
  }
}
