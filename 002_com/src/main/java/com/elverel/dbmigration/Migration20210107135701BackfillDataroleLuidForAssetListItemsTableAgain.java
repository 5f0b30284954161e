/*
 * Backfills asset_list_items.useable_luid from data_roles.luid for rows whose useable_type is
 * 'Datarole', matching useable_id to data_roles.id. migrate pages through all asset_list_items ids
 * in chunks of BATCH_SIZE. findMaxIdForBatch supplies each chunk's upper bound, and
 * batchUpdateSiteId updates that id range.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210107135701BackfillDataroleLuidForAssetListItemsTableAgain extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int minId = 0;
    int maxId = findMaxIdForBatch(st, minId);
    // Chunks are cut over every asset_list_items row, not just Datarole ones. A chunk with no
    // matching rows still advances minId, and the loop ends only when findMaxIdForBatch returns 0.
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
    // Only rows with useable_type 'Datarole' and a matching data_roles id inside (minId, maxId]
    // change; all other rows are left alone.
    st.execute("UPDATE public.asset_list_items AS asset_list_items SET useable_luid = data_roles.luid " +
            "FROM public.data_roles AS data_roles WHERE asset_list_items.useable_id = data_roles.id " +
            "AND asset_list_items.useable_type = 'Datarole' " +
            "AND asset_list_items.id > " + minId + " AND asset_list_items.id <= " + maxId);
  }
}
