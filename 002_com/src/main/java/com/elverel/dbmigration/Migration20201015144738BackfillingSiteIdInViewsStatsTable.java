/*
 * Copies site_id into views_stats from the views row matching each row's view_id, in id-ordered
 * slices of at most BATCH_SIZE rows. migrate feeds each slice's range to batchUpdateSiteId and
 * stops when findMaxIdForBatch returns 0.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201015144738BackfillingSiteIdInViewsStatsTable extends
    AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int minId = 0;
    int maxId = findMaxIdForBatch(st, minId);
    while (maxId > 0) {
      // update the site_id based on views table
      batchUpdateSiteId(st, minId, maxId);
      minId = maxId;
      maxId = findMaxIdForBatch(st, minId);
    }
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

  private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException {
    final String query =
        "SELECT COALESCE(MAX(id), 0) AS max_id FROM " + "(SELECT id FROM "
            + "views_stats  WHERE id > " + idToStartFrom + " ORDER BY id LIMIT "
            + BATCH_SIZE + ") a;";
    try (ResultSet rs = st.executeQuery(query)) {
      if (rs.next()) {
        return rs.getInt("max_id");
      }
      return 0;
    }
  }

  private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
    // Only rows whose site_id is still NULL are filled, so values already present are kept. A
    // rerun touches only rows left unset, for example those whose view_id matched no view.
    st.execute("UPDATE " + "public.views_stats AS views_stats "
        + "SET site_id = views.site_id " + "FROM " + "public.views AS views "
        + "WHERE views_stats.view_id = views.id " + " AND " + "views_stats.site_id IS NULL "
        + " AND " + "views_stats.id > " + minId + " AND "
        + "views_stats.id <= " + maxId);
  }
}
