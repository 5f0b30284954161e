/*
 * Backfills asset_list_items.useable_luid from asset_lists.luid for rows whose useable_type is
 * 'Collection', joining useable_id to asset_lists.id. The same id-chunk loop as the other
 * backfills drives it: findMaxIdForBatch bounds each chunk of BATCH_SIZE ids, and
 * batchUpdateSiteId updates that range.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210107135702BackfillCollectionLuidForAssetListItemsTableAgain extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int minId = 0;
    int maxId = findMaxIdForBatch(st, minId);
    while (maxId > 0) {
      batchUpdateSiteId(st, minId, maxId);
      minId = maxId;
      maxId = findMaxIdForBatch(st, minId);
    }
  }

  @Override
  protected boolean isRunningInTransaction() { return false; }

  private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException {
    int maxId = 0;
    // Only ids above idToStartFrom count. For example, with idToStartFrom 5000 and 7000 rows, the
    // result is 7000, and the next call returns 0.
    String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM (SELECT id FROM asset_list_items " +
            " WHERE id > " + idToStartFrom + " ORDER BY id LIMIT " + BATCH_SIZE + ") a;";
    try (ResultSet rs = st.executeQuery(query)) {
      while (rs.next()) {
        maxId = rs.getInt("max_id");
      }
    }
    return maxId;
  }

  private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
    // The 'Collection' type is resolved against asset_lists, so a collection item takes its luid
    // from the matching asset_lists row. Items without a match keep their current value.
    st.execute("UPDATE public.asset_list_items AS asset_list_items SET useable_luid = asset_lists.luid " +
            "FROM public.asset_lists AS asset_lists WHERE asset_list_items.useable_id = asset_lists.id " +
            "AND asset_list_items.useable_type = 'Collection' " +
            "AND asset_list_items.id > " + minId + " AND asset_list_items.id <= " + maxId);
  }
}
