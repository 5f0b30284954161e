/*
 * Fills asset_list_items.site_luid from sites.luid by site_id, chunk by chunk in ascending id
 * order. findMaxIdForBatch finds the upper bound of the next BATCH_SIZE ids above the current
 * bound, and batchUpdateSiteId updates that half-open range. The loop repeats until no ids remain.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210107122411AddSiteLuidToAssetListItemsAgain extends AbstractDatabaseMigration {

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
    // COALESCE turns the NULL MAX of an empty subquery into 0, which migrate treats as the stop
    // signal.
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
    // The ranges are half-open, so adjacent batches share no row. Rows whose site_id matches no
    // sites row are left unchanged by the UPDATE ... FROM join.
    st.execute("UPDATE public.asset_list_items AS asset_list_items SET site_luid = sites.luid " +
            "FROM public.sites AS sites WHERE asset_list_items.site_id = sites.id " +
            " AND asset_list_items.id > " + minId + " AND asset_list_items.id <= " + maxId);
  }
}
