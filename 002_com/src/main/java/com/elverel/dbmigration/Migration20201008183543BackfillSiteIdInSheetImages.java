/*
 * Copies site_id into sheet_images from the views row matching each image's view_id, walking
 * sheet_images by id in slices of at most BATCH_SIZE rows. migrate alternates between
 * findMaxIdForBatch and batchUpdateSiteId, each range starting just above the previous top id,
 * until findMaxIdForBatch answers 0.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201008183543BackfillSiteIdInSheetImages extends AbstractDatabaseMigration {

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
            + "sheet_images  WHERE id > " + idToStartFrom + " ORDER BY id LIMIT "
            + BATCH_SIZE + ") a;";
    try (ResultSet rs = st.executeQuery(query)) {
      if (rs.next()) {
        return rs.getInt("max_id");
      }
      return 0;
    }
  }

  private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
    // Every row in the range that has a matching view is overwritten, whatever its current
    // site_id; rows whose view_id finds no view keep their value.
    st.execute("UPDATE " + "public.sheet_images AS sheet_images "
        + "SET site_id = views.site_id " + "FROM " + "public.views AS views "
        + "WHERE sheet_images.view_id = views.id " + " AND " + "sheet_images.id > " + minId
        + " AND " + "sheet_images.id <= " + maxId);
  }
}
