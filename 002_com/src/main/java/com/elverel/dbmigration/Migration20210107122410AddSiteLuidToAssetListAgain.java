/*
 * Copies each asset_lists row's site_luid from the sites row matching its site_id, walking the
 * table in id order in chunks of BATCH_SIZE. migrate asks findMaxIdForBatch for the highest id in
 * the next chunk, updates the rows in (minId, maxId], then moves minId up to that id. It stops
 * when the lookup returns 0.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210107122410AddSiteLuidToAssetListAgain extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int minId = 0;
    int maxId = findMaxIdForBatch(st, minId);
    // With ids 1 to 12000, the ranges are (0,5000], (5000,10000] and (10000,12000], and then 0
    // ends the loop. An empty table skips the loop entirely.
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
    String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM (SELECT id FROM asset_lists " +
            " WHERE id > " + idToStartFrom + " ORDER BY id LIMIT " + BATCH_SIZE + ") a;";
    try (ResultSet rs = st.executeQuery(query)) {
      while (rs.next()) {
        maxId = rs.getInt("max_id");
      }
    }
    return maxId;
  }

  private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
    st.execute("UPDATE public.asset_lists AS asset_lists SET site_luid = sites.luid " +
            "FROM public.sites AS sites WHERE asset_lists.site_id = sites.id " +
            " AND asset_lists.id > " + minId + " AND asset_lists.id <= " + maxId);
  }
}
