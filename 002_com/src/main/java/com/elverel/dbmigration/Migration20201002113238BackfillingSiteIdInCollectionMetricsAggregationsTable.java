/*
 * Copies site_id into collection_metrics_aggregations from the asset_lists row whose id matches
 * each row's collection_id, working through the table in id-ordered slices of at most BATCH_SIZE
 * rows. migrate gets each slice's top id from findMaxIdForBatch and updates the ids above the
 * previous top up to it. It then continues from that top until 0 comes back.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201002113238BackfillingSiteIdInCollectionMetricsAggregationsTable extends
    AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int minId = 0;
    int maxId = findMaxIdForBatch(st, minId);
    // With ids 1 to 12000 the ranges are (0,5000], (5000,10000] and (10000,12000]; an empty table
    // yields 0 at once and nothing is updated.
    while (maxId > 0) {
      // update the site_id based on collection table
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
   * COALESCE makes an empty slice report 0, which is the stop signal for migrate.
   */
  private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException {
    final String query =
        "SELECT COALESCE(MAX(id), 0) AS max_id FROM " + "(SELECT id FROM "
            + "collection_metrics_aggregations  WHERE id > " + idToStartFrom + " ORDER BY id LIMIT "
            + BATCH_SIZE + ") a;";
    try (ResultSet rs = st.executeQuery(query)) {
      if (rs.next()) {
        return rs.getInt("max_id");
      }
      return 0;
    }
  }

  private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
    st.execute("UPDATE " + "public.collection_metrics_aggregations AS collection_metrics_aggregations "
        + "SET site_id = asset_lists.site_id " + "FROM " + "public.asset_lists AS asset_lists "
        + "WHERE collection_metrics_aggregations.collection_id = asset_lists.id " + " AND "
        + "collection_metrics_aggregations.id > " + minId + " AND "
        + "collection_metrics_aggregations.id <= " + maxId);
  }
}
