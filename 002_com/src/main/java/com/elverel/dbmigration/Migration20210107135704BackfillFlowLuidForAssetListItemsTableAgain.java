/*
 * Backfills asset_list_items.useable_luid from flows.luid for items whose useable_type is 'Flow',
 * joining useable_id to flows.id. migrate pages through every asset_list_items id in chunks of
 * BATCH_SIZE. findMaxIdForBatch gives each chunk's last id, and batchUpdateSiteId updates that
 * range.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210107135704BackfillFlowLuidForAssetListItemsTableAgain extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int minId = 0;
    int maxId = findMaxIdForBatch(st, minId);
    // A positive bound means at least one id remains above minId. For example, 10001 rows give the
    // batches (0,5000], (5000,10000] and (10000,10001].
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
    // Only 'Flow' items whose useable_id matches a flows row get a new useable_luid. Unmatched
    // items keep their existing value.
    st.execute("UPDATE public.asset_list_items AS asset_list_items SET useable_luid = flows.luid " +
            "FROM public.flows AS flows WHERE asset_list_items.useable_id = flows.id " +
            "AND asset_list_items.useable_type = 'Flow' " +
            "AND asset_list_items.id > " + minId + " AND asset_list_items.id <= " + maxId);
  }
}
