/*
 * Backfills asset_list_items.useable_luid from datasources.luid for items typed 'Datasource',
 * matched by useable_id. migrate repeatedly asks findMaxIdForBatch for the end of the next
 * BATCH_SIZE ids and updates rows in (minId, maxId]. It stops when no ids remain above minId.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210107135703BackfillDatasourceLuidForAssetListItemsTableAgain extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    // The loop starts at 0, so only rows with positive ids are ever reached. The first bound is
    // the 5000th smallest id, or the table's maximum if there are fewer rows.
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
    // The range filter keeps each UPDATE within one chunk. Rows with other useable_type values in
    // that chunk are skipped by the type condition.
    st.execute("UPDATE public.asset_list_items AS asset_list_items SET useable_luid = datasources.luid " +
            "FROM public.datasources AS datasources WHERE asset_list_items.useable_id = datasources.id " +
            "AND asset_list_items.useable_type = 'Datasource' " +
            "AND asset_list_items.id > " + minId + " AND asset_list_items.id <= " + maxId);
  }
}
